/*
 * Provides a base screen with a shared title bar. onCreate installs a fixed layout holding the bar
 * and a content frame, and the setContentView overrides put each subclass layout into that frame
 * instead of replacing the window content. Clicks on the back and next views go through onClick to
 * onBackward, which finishes the activity, and onForward, which does nothing unless overridden.
 * The view fields are set only in setupViews, so subclasses call the title and button helpers
 * after super.onCreate.
 */
package com.dordero.shunguang.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TitleActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTitleRl;
    private TextView mTitleTextView;
    private FrameLayout mContentLayout;
    /**
     * Back and next are TextViews, so they can carry a drawable or text, and both use this
     * activity as their click listener.
     */
    private TextView mBackWardButton;
    private TextView mForwardButton;
    private View mTitleLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate directly, because a subclass calling setContentView in its
        // own onCreate needs mContentLayout to exist already.
        setupViews();
    }

    public void hideTitle() {
        // Hides only the bar; the content frame stays.
        mTitleRl.setVisibility(View.GONE);
    }



    protected void showBackwardView(int backwardResId, boolean show) {
        if (mBackWardButton != null) {
            if (show) {
                // The drawable goes on the left side, and passing 0 leaves the left side empty.
                mBackWardButton.setCompoundDrawablesWithIntrinsicBounds(backwardResId, 0, 0, 0);
                mBackWardButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the button's layout space, unlike hideTitle, which uses GONE.
                mBackWardButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void showBackwardView(boolean show) {
        if (mBackWardButton != null) {
            if (show) {
                mBackWardButton.setVisibility(View.VISIBLE);
            } else {
                mBackWardButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void showForwardView(int forwardResId, boolean show){
        if(mForwardButton!=null) {
            if (show) {
                // The icon is set as a left drawable, as on the back button.
                mForwardButton.setCompoundDrawablesWithIntrinsicBounds(forwardResId, 0, 0, 0);
                mForwardButton.setVisibility(View.VISIBLE);
            } else {
                mForwardButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    protected void showForwardView(boolean show,String text){
        if(mForwardButton!=null) {
            if (show) {
               // setText keeps any drawable set earlier by showForwardView(int, boolean).
               mForwardButton.setText(text);
                mForwardButton.setVisibility(View.VISIBLE);
            } else {
                mForwardButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Default back action; subclasses override it to change what back does.
     */
    protected void onBackward(View backwardView) {
        finish();
    }

    /**
     * Empty by default, so the next button does nothing unless a subclass overrides this.
     */
    protected void onForward(View forwardView) {
    }

    public void enableForward() {
        mForwardButton.setEnabled(true);
        // Alpha 255 is fully opaque; disableForward uses the same RGB at alpha 127, about half
        // opacity, to mark the disabled state.
        mForwardButton.setTextColor(Color.argb(255, 50, 254, 255));
    }

    public void showTitleLine(boolean show){
        // Only shows the line; passing false leaves its current visibility unchanged.
        if (show){
            mTitleLine.setVisibility(View.VISIBLE);
        }
    }

    public void disableForward() {
        mForwardButton.setEnabled(false);
        mForwardButton.setTextColor(Color.argb(127, 50, 254, 255));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides the text view but keeps its space, so setTitle("") leaves a
        // blank bar.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTitleColor(int textColor) {
        mTitleTextView.setTextColor(textColor);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Clearing first makes a second call replace the content instead of stacking it.
        mContentLayout.removeAllViews();
        // Inflating with the frame as root attaches the views directly and keeps the layout root's
        // params.
        View.inflate(this, layoutResId, mContentLayout);
        // Called by hand because the window-level setContentView, which normally triggers it, is
        // bypassed.
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentLayout.removeAllViews();
        mContentLayout.addView(view, params);
        onContentChanged();
    }

    @Override
    public void onClick(View view) {
        // The click is traced first and then dispatched by view id.
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.tv_back:
                onBackward(view);
                break;
            case R.id.tv_next:
                onForward(view);
                break;
        }
    }

    private void setupViews() {
        // super.setContentView is needed here, because this class's own override adds into
        // mContentLayout, which is still null at this point.
        super.setContentView(R.layout.activity_content);
        mTitleRl = (RelativeLayout) findViewById(R.id.rl_common_title);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mContentLayout = (FrameLayout) findViewById(R.id.layout_content);
        mBackWardButton = (TextView) findViewById(R.id.tv_back);
        mForwardButton = (TextView) findViewById(R.id.tv_next);
        mTitleLine = findViewById(R.id.view_line);

        mBackWardButton.setOnClickListener(this);
        mForwardButton.setOnClickListener(this);
    }
}
