/*
 * Bottom tab bar with home, category and member tabs, inflated from view_tab. Tab clicks and
 * setCurrentTab both go through switchState. switchState marks one icon as selected, tints its
 * label bottom_blue and turns the other labels dark_gray. It then passes the chosen layout's tag
 * to an optional OnTabChangeListener. mState holds the current tab index.
 */
package com.dordero.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class TabView extends LinearLayout implements View.OnClickListener {
    private final LinearLayout  HomeLayout;
    ImageView HomeImageView;
    TextView HomeTextView;
    private final LinearLayout CategoryLayout;
    ImageView CategoryImageView;
    TextView CategoryTextView;
    private final LinearLayout MemberLayout;
    ImageView MemberImageView;
    TextView MemberTextView;
    /**
     * Tab index: 0 for home, 1 for category and 2 for member. It starts at 0 even though no tab is
     * shown as selected until switchState runs.
     */
    private int mState = 0;

    private OnTabChangeListener mOnTabChangedListener;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors both end here, with a defStyle of 0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // init layout
        inflate(context, R.layout.view_tab, this);

        // init home, category & member tabs
        HomeLayout = (LinearLayout) findViewById(R.id.home_layout);
        HomeImageView = (ImageView) findViewById(R.id.home_imageview);
        HomeTextView = (TextView) findViewById(R.id.home_textview);
        CategoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        CategoryImageView = (ImageView) findViewById(R.id.category_imageview);
        CategoryTextView = (TextView) findViewById(R.id.category_textview);
        MemberLayout = (LinearLayout) findViewById(R.id.member_layout);
        MemberImageView = (ImageView) findViewById(R.id.member_imageview);
        MemberTextView = (TextView)findViewById(R.id.member_textview);

        // This view handles clicks for all three tab layouts, and onClick tells them apart by id.
        HomeLayout.setOnClickListener(this);
        CategoryLayout.setOnClickListener(this);
        MemberLayout.setOnClickListener(this);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mOnTabChangedListener = listener;
    }

    /**
     * Any int is accepted. A value outside 0 to 2 greys every tab, is stored in mState and reports
     * null to the listener.
     */
    public void setCurrentTab(int index) {
        switchState(index);
    }

    /**
     * switch state by state id
     * 
     * @param state
     *            state id
     */
    private void switchState(int state) {
        // When both the current and the requested tab are 0, only home is painted as selected. The
        // other tabs are not reset and the listener is not called, so a first setCurrentTab(0)
        // gives no callback. Requesting 1 while already on 1 does go through the else branch and
        // notifies again.
        if(mState == 0 && mState == state){
            HomeImageView.setSelected(true);
            HomeTextView.setTextColor(getResources().getColor(R.color.bottom_blue));
        }else{
            // The state is stored before repainting, so the switch below reads the requested
            // index.
            mState = state;
    
            // Every tab is reset to unselected grey first, so exactly one tab, or none for an
            // unknown index, ends up highlighted.
            HomeImageView.setSelected(false);
            HomeTextView.setTextColor(getResources().getColor(R.color.dark_gray));
            CategoryImageView.setSelected(false);
            CategoryTextView.setTextColor(getResources().getColor(R.color.dark_gray));
            MemberImageView.setSelected(false);
            MemberTextView.setTextColor(getResources().getColor(R.color.dark_gray));
    
            Object tag = null;
            switch (mState) {
                case 0:
                    HomeImageView.setSelected(true);
                    HomeTextView.setTextColor(getResources().getColor(R.color.bottom_blue));
                    
                    tag = HomeLayout.getTag();
                    break;
                case 1:
                    CategoryImageView.setSelected(true);
                    CategoryTextView.setTextColor(getResources().getColor(R.color.bottom_blue));
                    tag = CategoryLayout.getTag();
                    break;
                case 2:
                    MemberImageView.setSelected(true);
                    MemberTextView.setTextColor(getResources().getColor(R.color.bottom_blue));
                    tag = MemberLayout.getTag();
                    break;
    
                default:
                    break;
            }
    
            // The listener receives the layout's tag as a string, or null when that layout has no
            // tag or the index has no tab.
            if (mOnTabChangedListener != null) {
                if (tag != null && mOnTabChangedListener != null) {
                    mOnTabChangedListener.onTabChange(tag.toString());
                } else {
                    mOnTabChangedListener.onTabChange(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    	NBSEventTrace.onClickEvent(v);
    	// Maps each tab layout id to its index: home 0, category 1, member 2. Clicks on other
    	// views are ignored.
    	switch (v.getId()) {
            case R.id.home_layout:{
            	switchState(0);
                break;
            }
            case R.id.category_layout:{
            	switchState(1);
                break;
            }
            case R.id.member_layout:{
    			switchState(2);
                break;
            }
        }
    }

    /**
     * Receives the tag string of the newly selected tab, which may be null.
     */
    public interface OnTabChangeListener {
        public void onTabChange(String tag);
    }

}
