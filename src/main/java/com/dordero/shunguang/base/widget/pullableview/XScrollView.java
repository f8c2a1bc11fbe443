/*
 * Wraps one content view between a header and a footer inside a single vertical layout, since a
 * ScrollView takes only one child. The header is a text view whose height follows the pull
 * gesture. mRefreshing and mLoading block repeated onRefresh and onLoadMore calls until
 * stopRefresh or stopLoadMore clears them. With no listener set, the state still changes but
 * nobody is told.
 */
package com.dordero.shunguang.base.widget.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView with a pull-down refresh header and a load-more footer around the view given to
 * setView. Pulling the top down past the header height and releasing refreshes; the footer loads
 * more when tapped, or when the bottom is reached with auto load on.
 */
public class XScrollView extends ScrollView {

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private LinearLayout mContentLayout;
    private TextView mHeaderTv;
    private TextView mFooterTv;
    private IXScrollViewListener mListener;
    private boolean mEnablePullRefresh, mEnablePullLoad, mEnableAutoLoad, mRefreshing, mLoading;
    /**
     * Pull distance that triggers a refresh, and the height the header holds while refreshing:
     * 60dp in pixels, e.g. 180 at density 3.
     */
    private final int mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
    /**
     * -1 means no touch is tracked, so the next event sets the baseline.
     */
    private float mLastY = -1;

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mHeaderTv = new TextView(context);
        mHeaderTv.setGravity(Gravity.CENTER);
        // The header starts collapsed at height 0; setHeaderHeight changes it later.
        layout.addView(mHeaderTv, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        mContentLayout = new LinearLayout(context);
        layout.addView(mContentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mFooterTv = new TextView(context);
        mFooterTv.setGravity(Gravity.CENTER);
        mFooterTv.setPadding(0, mHeaderHeight / 4, 0, mHeaderHeight / 4);
        mFooterTv.setText("查看更多");
        mFooterTv.setVisibility(GONE);
        mFooterTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        layout.addView(mFooterTv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(layout);
    }

    public void setView(View content) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterTv.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    /**
     * Also reached when a pull is released past the threshold; does nothing while pull refresh is
     * off or a refresh is running.
     */
    public void autoRefresh() {
        if (mEnablePullRefresh && !mRefreshing) {
            mRefreshing = true;
            setHeaderHeight(mHeaderHeight);
            mHeaderTv.setText("正在刷新...");
            if (mListener != null) {
                mListener.onRefresh();
            }
        }
    }

    /**
     * The owner must call this when a refresh ends; until then the header stays open and new pulls
     * are ignored.
     */
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * Clears the loading flag so the footer or auto load can start the next load.
     */
    public void stopLoadMore() {
        mLoading = false;
        mFooterTv.setText("查看更多");
    }

    private void loadMore() {
        if (mEnablePullLoad && !mLoading) {
            mLoading = true;
            mFooterTv.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderTv.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderTv.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger travel is added to the current header height. Example: header 40
                // with the finger moving 30 px down gives 55; moving up shrinks it.
                int pulled = mHeaderTv.getLayoutParams().height + (int) ((ev.getRawY() - mLastY) / 2);
                mLastY = ev.getRawY();
                // The move is consumed only at the very top with a positive height; otherwise the
                // ScrollView scrolls normally.
                if (mEnablePullRefresh && !mRefreshing && getScrollY() == 0 && pulled > 0) {
                    setHeaderHeight(pulled);
                    mHeaderTv.setText(pulled > mHeaderHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing) {
                    // Releasing past mHeaderHeight starts a refresh, which leaves the header at
                    // mHeaderHeight; a shorter pull collapses it.
                    if (mHeaderTv.getLayoutParams().height > mHeaderHeight) {
                        autoRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Reached for DOWN, UP, CANCEL and moves not taken by the pull, so ordinary scrolling
        // still works.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Loads only while scrolling down and once the visible bottom reaches the end of the
        // single child layout; mLoading stops repeats during one load.
        if (mEnableAutoLoad && t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
            loadMore();
        }
    }
}
