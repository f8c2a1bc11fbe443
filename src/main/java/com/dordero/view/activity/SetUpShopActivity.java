/*
 * Lets the user set up a store, buy store products, or go back to the guide screen. Each resume
 * with a logged-in user fetches the member's store info through an authorised GET. If the store is
 * active, the info is merged into the saved user and the app moves to MainActivity.
 */
package com.dordero.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.StoreInfo;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.ToastUtils;
import com.lidroid.xutils.util.LogUtils;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class SetUpShopActivity extends TitleActivity implements View.OnClickListener{

    private TextView  mSetupshop;
    private TextView  mBuyshop;
    private TextView  mBackWardButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setupshop);
        mSetupshop = (TextView)findViewById(R.id.setupshop_setupshop);
        mBuyshop = (TextView)findViewById(R.id.setupshop_buyshop);
        mBackWardButton = (TextView)findViewById(R.id.tv_back);
        mBackWardButton.setOnClickListener(this);
        mSetupshop.setOnClickListener(this);
        mBuyshop.setOnClickListener(this);
        setTitle("直接购买");
        // The back key is disabled below, so tv_back is the way out of this screen.
        showBackwardView(false);
	}


    /**
     * Left empty, so the system back key does nothing here.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()){
            case R.id.setupshop_setupshop :{
                // Setting up a store needs a logged-in user; otherwise the login screen opens
                // instead.
                if(HaierApplication.getInstance().getUserInfo() == null){

                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    startHWebViewActivity(HttpUrl.DORDERO_H5_SETUP_STORE);
                }
                break;
            }
            case R.id.setupshop_buyshop: {
                startHWebViewActivity(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT + "&page=app_home");
                break;
            }
            case R.id.tv_back :{
                // Finishes this screen and opens the guide screen in its place.
                finish();
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login check is needed because getShopInfo dereferences the user info without
        // checking for null.
        if (HaierApplication.getInstance().getUserInfo() != null) {
            getShopInfo();
        }
    }

    public void getShopInfo() {
        buildProgressDialog();
        // Precondition: a logged-in user, since getMid is called on the stored user info.
        String url = HttpUrl.DORDERO_SHOPINFO_URL + "?memberId=" + HaierApplication.getInstance().getUserInfo().getMid();
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The user token is appended after a space only when it is non-empty. For example, api
        // token A and user token B give "Bearer A B"; with an empty user token the header is
        // "Bearer A".
        String token = HaierApplication.getInstance().getApiToken() + (TextUtils.isEmpty(HaierApplication.getInstance().getUserToken()) ? "" : " " + HaierApplication.getInstance().getUserToken());
        headers.add(new NameValuePair("Authorization", "Bearer " + token));
        HttpConfig config = new HttpConfig(this);
        config.setCommonHeaders(headers);
        // A new client with fresh common headers is built on every call, so the current tokens are
        // always used.
        LiteHttp liteHttp = LiteHttp.newApacheHttpClient(config);
        liteHttp.executeAsync(new StringRequest(url).setMethod(HttpMethods.Get)
                .setHttpListener(new HttpListener<String>() {

                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        // Dismissed on both the success and failure paths, closing the dialog
                        // opened at the start.
                        dismissProgressDialog();
                        LogUtils.d("response:" + response.getResult());
                        ApiResult result = JSON.parseObject(response.getResult(), ApiResult.class);
                        if (result.isSuccess()) {
                            StoreInfo storeInfo = JSON.parseObject(result.getData(), StoreInfo.class);

                            // Only status 1 leads on to MainActivity; any other status leaves the
                            // user on this screen.
                            if (storeInfo.getStoreStatus() == 1) {
                                UserModel user = HaierApplication.getInstance().getUserInfo();
                                user.setStoreId(storeInfo.getStoreId());
                                user.setStoreName(storeInfo.getStoreName());
                                user.setStoreStatus(storeInfo.getStoreStatus());
                                user.setAccumulatedProfit(storeInfo.getAccumulatedProfit());
                                user.setAccumulatedPv(storeInfo.getAccumulatedPv());
                                user.setAccumulatedOrder(storeInfo.getAccumulatedOrder());
                                // Persists the merged user as JSON, so the store fields survive
                                // beyond this screen.
                                HaierApplication.getInstance().setUserInfo(JSON.toJSONString(user));
                                startActivity(new Intent(mContext, MainActivity.class));
                                finish();
                            }


                        } else {
                            // The store-not-found message is silently skipped, since a user
                            // without a store is the normal case here; any other message is shown
                            // as a toast.
                            if (!result.getMessage().equals("未找到店铺信息")) {
                                ToastUtils.show(mContext, "" + result.getMessage());
                            }

                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        dismissProgressDialog();
                        LogUtils.e(e.getMessage());
                        showToast(R.string.string_server_error);
                    }
                }));
    }
}
