/*
 * Bottom bar with three tabs, indexes 0 to 2 for home, category and member; the member icon
 * carries an unread badge. A click or setCurrentTab goes through switchState, which highlights one
 * tab and reports that layout's tag to the listener. It then posts a message so the badge is
 * redrawn from the application's unreadNum on the handler's thread.
 */
package com.dordero.shunguang.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TabView extends LinearLayout implements View.OnClickListener {

    private final LinearLayout HomeLayout;
    ImageView HomeImageView;
    TextView HomeTextView;
    private final LinearLayout CategoryLayout;
    ImageView CategoryImageView;
    TextView CategoryTextView;
    private final LinearLayout MemberLayout;
    BGABadgeImageView MemberImageView;
    TextView MemberTextView;
    /**
     * Selected tab index. It is 0 at construction, so the first selection of tab 0 takes the early
     * return in switchState.
     */
    private int mState = 0;
    private OnTabChangeListener mOnTabChangedListener;
    private final static int MSG_REFRESH_MSG = 0;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates view_tab into this view; every lookup below depends on its ids.
        inflate(context, R.layout.view_tab, this);
        HomeLayout = (LinearLayout) findViewById(R.id.home_layout);
        HomeImageView = (ImageView) findViewById(R.id.home_imageview);
        HomeTextView = (TextView) findViewById(R.id.home_textview);
        CategoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        CategoryImageView = (ImageView) findViewById(R.id.category_imageview);
        CategoryTextView = (TextView) findViewById(R.id.category_textview);
        MemberLayout = (LinearLayout) findViewById(R.id.member_layout);
        MemberImageView = (BGABadgeImageView) findViewById(R.id.member_imageview);

        // 设置红点样式
        MemberImageView.getBadgeViewHelper().setBadgeBorderColorInt(Color.parseColor("#FFFFFF"));
        MemberImageView.getBadgeViewHelper().setBadgeBorderWidthDp(1);
        MemberImageView.getBadgeViewHelper().setBadgePaddingDp(5);
        MemberImageView.getBadgeViewHelper().setBadgeHorizontalMarginDp(0);
        MemberImageView.getBadgeViewHelper().setBadgeVerticalMarginDp(0);
        MemberImageView.hiddenBadge();

        MemberTextView = (TextView) findViewById(R.id.member_textview);
        HomeLayout.setOnClickListener(this);
        CategoryLayout.setOnClickListener(this);
        MemberLayout.setOnClickListener(this);
    }

    /**
     * Set the listener.
     *
     * @param listener
     */
    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mOnTabChangedListener = listener;
    }

    public void setCurrentTab(int index) {
        switchState(index);
    }

    /**
     * Bound to the Looper of the thread that builds the view, normally the UI thread, so badge
     * changes run there even when refreshMessage is called from elsewhere.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_MSG:
					// Any positive unread count shows a plain dot rather than a number; zero or a
					// negative count hides it.
					if (HaierApplication.unreadNum > 0) {
						MemberImageView.showCirclePointBadge();
					} else {
						MemberImageView.hiddenBadge();
					}
					break;
                default:
                    break;
            }
            // Returning true marks every message as handled, including unknown what values.
            return true;
        }
    });

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.home_layout:
                switchState(0);
                break;
            case R.id.category_layout:
                switchState(1);
                break;
            case R.id.member_layout:
                switchState(2);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void switchState(int position) {
        // Only re-selecting tab 0 while on tab 0 returns early, skipping the listener and the
        // badge refresh. Re-selecting tab 1 or 2 runs the full path and notifies the listener
        // again.
        if (mState == 0 && mState == position) {
            HomeImageView.setSelected(true);
            HomeTextView.setTextColor(getResources().getColor(
                    R.color.bottom_blue));
            return;
        }
        mState = position;

        // All three tabs are reset first, so at most one is highlighted afterwards. A position
        // outside 0 to 2 leaves none highlighted, is stored in mState and reports a null tag.
        HomeImageView.setSelected(false);
        HomeTextView.setTextColor(getResources().getColor(
                R.color.dark_gray));

        CategoryImageView.setSelected(false);
        CategoryTextView.setTextColor(getResources().getColor(
                R.color.dark_gray));

        MemberImageView.setSelected(false);
        MemberTextView.setTextColor(getResources().getColor(
                R.color.dark_gray));

        Object tag = null;
        switch (mState) {
            case 0:
                HomeImageView.setSelected(true);
                HomeTextView.setTextColor(getResources().getColor(
                        R.color.bottom_blue));
                tag = HomeLayout.getTag();
                break;
            case 1:
                CategoryImageView.setSelected(true);
                CategoryTextView.setTextColor(getResources().getColor(
                        R.color.bottom_blue));
                tag = CategoryLayout.getTag();
                break;
            case 2:
                MemberImageView.setSelected(true);
                MemberTextView.setTextColor(getResources().getColor(
                        R.color.bottom_blue));
                tag = MemberLayout.getTag();
                break;
        }

        // The tag is whatever the chosen layout view carries; with none set, the listener receives
        // null.
        if (mOnTabChangedListener != null) {
            if (null != tag && null != mOnTabChangedListener) {
                mOnTabChangedListener.onTabChange(tag.toString());
            } else {
                mOnTabChangedListener.onTabChange(null);
            }
        }

        // Runs on every selection that passes the early return, so the badge is rechecked each
        // time.
        refreshMessage();

    }

    /**
     * 菜单切换时消息
     *
     * @ClassName: OnTabChangeListener
     */
    public interface OnTabChangeListener {
        public void onTabChange(String tag);
    }

    public void refreshMessage() {
        // The message is queued rather than handled inline, so the badge updates on the handler's
        // next loop pass.
        Message msg = handler.obtainMessage();
        msg.what = MSG_REFRESH_MSG;
        handler.sendMessage(msg);
    }
}
