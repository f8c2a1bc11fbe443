/*
 * Shows the account tab: initView wires the rows and builds the info list from cached home data,
 * onClick sends logged-out users to GuideActivity for the account, withdraw and shop rows, and
 * onResume shows either a not-logged-in label or the user's masked mobile or nickname. Login state
 * is read from HaierApplication on each tap and resume rather than kept in a field.
 */
package com.dordero.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.R;
import com.dordero.shunguang.base.activity.BaseFragment;
import com.dordero.shunguang.base.adapter.MyFragmentAdapter;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.HomeDataModel;
import com.dordero.shunguang.base.model.ProfileConfigJSON;
import com.dordero.view.activity.GuideActivity;
import com.dordero.shunguang.view.activity.MyProfileActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.Collections;
import java.util.List;

public class MyFragment extends BaseFragment implements View.OnClickListener {
   private TextView mAccountInfoTv;
   /**
    * Second account label; after onResume exactly one of the two labels is visible, this one for a
    * logged-in user.
    */
   private TextView mAccountInfoTv_;
   private RelativeLayout mAccountRl;
   private ListView mInfoList;
   private TextView mNameTv;
   private RelativeLayout mPointGradeRl;
   private TextView mShopAuthenticationTv;
   private RelativeLayout mShopRl;
   private RelativeLayout mWithdrawRl;
   private TextView mWithdrawSetTv;
   private View v;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.v = inflater.inflate(R.layout.fragment_my, container, false);
      initView();
      return this.v;
   }

   private void initView() {
      this.mInfoList = (ListView) this.v.findViewById(R.id.lv_my_info);
      this.mNameTv = (TextView) this.v.findViewById(R.id.tv_my_name);
      this.mAccountRl = (RelativeLayout) this.v.findViewById(R.id.rl_my_account);
      this.mWithdrawRl = (RelativeLayout) this.v.findViewById(R.id.rl_my_withdraw);
      this.mShopRl = (RelativeLayout) this.v.findViewById(R.id.rl_my_shop);
      this.mAccountInfoTv = (TextView) this.v.findViewById(R.id.tv_my_account_info);
      this.mAccountInfoTv_ = (TextView) this.v.findViewById(R.id.tv_my_account_info_);
      
      this.mWithdrawSetTv = (TextView) this.v.findViewById(R.id.tv_my_withdraw_set);
      this.mShopAuthenticationTv = (TextView) this.v.findViewById(R.id.tv_my_shop_authentication);
      this.mPointGradeRl = (RelativeLayout) this.v.findViewById(R.id.rl_my_grade);

      this.mNameTv.setOnClickListener(this);
      this.mAccountRl.setOnClickListener(this);
      this.mWithdrawRl.setOnClickListener(this);
      this.mShopRl.setOnClickListener(this);
      this.mPointGradeRl.setOnClickListener(this);

      // Only cached home data is used; when it is null the list stays empty until the view is
      // created again, since initView runs only from onCreateView.
      HomeDataModel homeData = HaierApplication.getInstance().getHomeData();

      if (homeData != null) {
         List<ProfileConfigJSON> list = homeData.getProfileConfig();

         // Sorted in place by ProfileConfigJSON's natural order before the adapter receives it.
         Collections.sort(list);

         MyFragmentAdapter adapter = new MyFragmentAdapter(getActivity(), list);
         this.mInfoList.setAdapter(adapter);
         this.mInfoList.setDivider(null);
      }
   }

   @Override
   public void onClick(View v) {
      NBSEventTrace.onClickEvent(v);
      Intent intent = null;
      switch (v.getId()) {
         case R.id.rl_my_account:
            if (HaierApplication.getInstance().getUserInfo() == null) {
               intent = new Intent(getActivity(), GuideActivity.class);
            } else {
               intent = new Intent(getActivity(), MyProfileActivity.class);
            }

            // The account row always starts an activity: the guide when logged out, the profile
            // otherwise.
            startActivity(intent);
            break;
         case R.id.rl_my_withdraw:
            if (HaierApplication.getInstance().getUserInfo() == null) {
               intent = new Intent(getActivity(), GuideActivity.class);
               startActivity(intent);
            } else {
               startHWebViewActivity(HttpUrl.DORDERO_H5_WITHDRAW_DEPOSIT);
            }
            break;
         case R.id.rl_my_shop:
            if (HaierApplication.getInstance().getUserInfo() == null) {
               intent = new Intent(getActivity(), GuideActivity.class);
               startActivity(intent);
            } else {
               startHWebViewActivity(HttpUrl.DORDERO_H5_SHOP_INFO);
            }
            break;
         case R.id.rl_my_grade:
            // The grade row opens the same view intent whether or not a user is logged in.
            startActivity(getIntent(getActivity()));
            break;
         default:
            break;
      }
   }

   /**
    * context is not used. The intent is a plain VIEW of a fixed web URI.
    */
   public static Intent getIntent(Context context) {

      Uri uri = Uri.parse("http://app.qq.com/#id=detail&appid=YOUR_APP_ID");

      return new Intent(Intent.ACTION_VIEW, uri);
   }

   @Override
   public void onResume() {
      super.onResume();
      if (HaierApplication.getInstance().getUserInfo() != null) {
         this.mAccountInfoTv.setVisibility(View.GONE);
         this.mAccountInfoTv_.setVisibility(View.VISIBLE);

         // An empty mobile string falls back to the nickname, which is masked with the same rules.
         if (HaierApplication.getInstance().getUserInfo().getMobile().equals("")) {
            this.mAccountInfoTv_.setText(mobilePhoneHide(HaierApplication.getInstance().getUserInfo().getNickName()));
         }else{
            this.mAccountInfoTv_.setText(mobilePhoneHide(HaierApplication.getInstance().getUserInfo().getMobile()));
         }

      } else {
         this.mAccountInfoTv_.setVisibility(View.GONE);
         this.mAccountInfoTv.setVisibility(View.VISIBLE);
         this.mAccountInfoTv.setText("未登陆");
      }
   }

   /**
    * 手机号替换
    *
    * @description 将手机号或昵称的部分字符替换成****显示
    */
   public String mobilePhoneHide(String phone) {
      // Eleven characters keep the first three and last four: "12345678901" becomes "123****8901".
      // Longer than two otherwise keeps the first character, replaces only the second and keeps
      // the rest: "abcdef" becomes "a****cdef". Two characters become "a****" from "ab", and
      // shorter strings are returned unchanged.
      if (phone.length() == 11) {
         phone = phone.substring(0, 3) + "****" + phone.substring(7);
      } else if (phone.length() > 2) {
         phone = phone.substring(0, 1) + "****" + phone.substring(2);
      } else if (phone.length() == 2) {
         phone = phone.substring(0, 1) + "****";
      }
      return phone;
   }
}
