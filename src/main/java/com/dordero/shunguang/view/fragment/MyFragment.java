/*
 * Shows the "my" tab: account, withdraw, shop and grade rows above a list of profile entries taken
 * from the cached home data. onResume shows a masked mobile number, or a masked nickname, for a
 * logged-in user, and a not-logged-in label otherwise. It then queues a refresh message whose
 * handler builds the list adapter from the sorted profile config. The account, withdraw and shop
 * rows send logged-out users to GuideActivity.
 */
package com.dordero.shunguang.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.BaseFragment;
import com.dordero.shunguang.base.adapter.MyFragmentAdapter;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.model.ProfileConfigJSON;
import com.dordero.shunguang.view.activity.GuideActivity;
import com.dordero.shunguang.view.activity.MyProfileActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Collections;
import java.util.List;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by a new instance on every refresh message.
     */
    private MyFragmentAdapter adapter;
    private View v;
    private ListView mInfoList;
    private TextView mNameTv;
    private TextView mShopAuthenticationTv;
    private RelativeLayout mAccountRl;
    private RelativeLayout mWithdrawRl;
    private RelativeLayout mShopRl;
    private TextView mAccountInfoTv;
    /**
     * Twin of mAccountInfoTv; onResume shows exactly one of the two, and this one is for a
     * logged-in user.
     */
    private TextView mAccountInfoTv_;

    private TextView mWithdrawSetTv;
    private RelativeLayout mPointGradeRl;

    private static final int MSG_REFRESH_MSG = 0;

    /**
     * Each refresh reads the cached home data again and sorts its profile config list in place by
     * ProfileConfigJSON's natural order before setting a new adapter. Without cached data the list
     * keeps its previous adapter. Returning true marks the message as handled.
     */
    private Handler handler = new android.os.Handler(new android.os.Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_MSG:
                    HomeDataModel homeDataModel = HaierApplication.getInstance()
                            .getHomeData();
                    if (homeDataModel != null) {
                        List<ProfileConfigJSON> list = homeDataModel
                                .getProfileConfig();
                        Collections.sort(list);
                        adapter = new MyFragmentAdapter(getActivity(),
                                list);
                        mInfoList.setAdapter(adapter);
                        mInfoList.setDivider(null);

                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_my, container, false);
        initView();
        return v;
    }

    private void initView() {
        mInfoList = (ListView) v.findViewById(R.id.lv_my_info);

        mNameTv = (TextView) v.findViewById(R.id.tv_my_name);

        mAccountRl = (RelativeLayout) v.findViewById(R.id.rl_my_account);
        mWithdrawRl = (RelativeLayout) v.findViewById(R.id.rl_my_withdraw);
        mShopRl = (RelativeLayout) v.findViewById(R.id.rl_my_shop);
        mAccountInfoTv = (TextView) v.findViewById(R.id.tv_my_account_info);
        mAccountInfoTv_ = (TextView) v.findViewById(R.id.tv_my_account_info_);
        mWithdrawSetTv = (TextView) v.findViewById(R.id.tv_my_withdraw_set);
        mShopAuthenticationTv = (TextView) v
                .findViewById(R.id.tv_my_shop_authentication);
        mPointGradeRl = (RelativeLayout) v.findViewById(R.id.rl_my_grade);


        // mNameTv has no case in onClick, so a click on it only reaches the trace call.
        mNameTv.setOnClickListener(this);
        mAccountRl.setOnClickListener(this);
        mWithdrawRl.setOnClickListener(this);
        mShopRl.setOnClickListener(this);
        mPointGradeRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
            case R.id.rl_my_account:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                } else {
                    startActivity(new Intent(getActivity(),
                            MyProfileActivity.class));
                }
                break;

            case R.id.rl_my_withdraw:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                } else {
                    startHWebViewActivity(HttpUrl.DORDERO_H5_WITHDRAW_DEPOSIT);
                }
                break;
            case R.id.rl_my_shop:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    startActivity(new Intent(getActivity(), GuideActivity.class));
                } else {
                    startHWebViewActivity(HttpUrl.DORDERO_H5_SHOP_INFO);
                }
                break;
            case R.id.rl_my_grade:
                // Opens a fixed web page through a view intent, with no login check.
                startActivity(getIntent(getActivity()));
                break;

            default:
                break;
        }


    }

    /**
     * Static, so the intent can be built without a fragment instance; the platform chooses which
     * app handles the view action for the fixed URI.
     */
    public static Intent getIntent(Context context) {
        Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HaierApplication.getInstance().getUserInfo() != null) {
            mAccountInfoTv.setVisibility(View.GONE);
            mAccountInfoTv_.setVisibility(View.VISIBLE);
            // An empty mobile falls back to the nickname, which goes through the same masking,
            // e.g. a 5-character nickname keeps its first character and its last three.
            if (HaierApplication.getInstance().getUserInfo().getMobile().equals("")) {
                mAccountInfoTv_.setText(mobilePhoneHide(HaierApplication.getInstance().getUserInfo().getNickName()));
            } else {
                mAccountInfoTv_.setText(mobilePhoneHide(HaierApplication
                        .getInstance().getUserInfo().getMobile()));
            }

        } else {
            mAccountInfoTv_.setVisibility(View.GONE);
            mAccountInfoTv.setVisibility(View.VISIBLE);
            mAccountInfoTv.setText("未登陆");
        }
        // Sent through the queue, so the list is rebuilt after onResume returns, whether or not a
        // user is logged in.
        refreshMsg();

    }

    /**
     * An 11-character value keeps its first 3 and last 4 characters, e.g. "13812345678" becomes
     * "138****5678". Other lengths above 2 replace only the second character, e.g. "Alice" becomes
     * "A****ice". Length 2 keeps the first character, e.g. "Bo" becomes "B****". Shorter values
     * are returned unchanged.
     */
    public String mobilePhoneHide(String mobile) {
        // Length alone decides: any 11-character value, digits or not, gets the phone-number form.
        if (mobile.length() == 11) {
            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7);
        } else if (mobile.length() > 2) {
            mobile = mobile.substring(0, 1) + "****" + mobile.substring(2);
        } else if (mobile.length() == 2) {
            mobile = mobile.substring(0, 1) + "****";
        }
        return mobile;
    }

    public void refreshMsg() {
        Message msg = handler.obtainMessage();
        msg.what = MSG_REFRESH_MSG;
        handler.sendMessage(msg);
    }
}
