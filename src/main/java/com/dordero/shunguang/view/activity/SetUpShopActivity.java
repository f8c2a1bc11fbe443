/*
 * Offers a store setup page and a store product page in a web view, and logout as the only way to
 * leave through the title bar. The hardware back key is swallowed, and the title-bar back control
 * and onBackward both call httpToLogout. On success that clears the application session and
 * finishes. On every resume with a cached user, getShopInfo asks the server for that member's
 * store, using a bearer header built from the API and user tokens. When the returned store status
 * is 1, the store fields are copied into the cached user, which is saved, and MainActivity
 * replaces this screen.
 */
package com.dordero.shunguang.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.activity.TitleActivity;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.ApiManager;
import com.dordero.shunguang.base.http.HttpCallBack;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.StoreInfo;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.DeviceUtils;
import com.dordero.shunguang.base.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.util.LogUtils;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class SetUpShopActivity extends TitleActivity implements
        View.OnClickListener {

    private TextView mBackWardButton;
    private TextView mSetupshop, mBuyshop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupshop);
        mSetupshop = (TextView) findViewById(R.id.setupshop_setupshop);
        mBuyshop = (TextView) findViewById(R.id.setupshop_buyshop);
        mBackWardButton = (TextView) findViewById(R.id.tv_back);
        mBackWardButton.setOnClickListener(this);
        mSetupshop.setOnClickListener(this);
        mBuyshop.setOnClickListener(this);
        setTitle("直接购买");
        showBackwardView(true);
        showForwardView(true, "注销");
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            // The setup page needs a cached user. Without one, LoginActivity opens first, and once
            // a user is cached the next onResume queries the store.
            case R.id.setupshop_setupshop:
                if (HaierApplication.getInstance().getUserInfo() == null) {
                    startActivity(new Intent(SetUpShopActivity.this, LoginActivity.class));
                } else {
                    startHWebViewActivity(HttpUrl.DORDERO_H5_SETUP_STORE);
                }
                break;
            // Unlike store setup, this page opens with no login check.
            case R.id.setupshop_buyshop:
                startHWebViewActivity(HttpUrl.DORDERO_H5_ADD_STORE_PRODUCT);
                break;
            case R.id.tv_back:
                httpToLogout();
                break;
            case R.id.tv_next:
                httpToLogout();
                break;
        }
    }

    /**
     * When there is no network it shows a toast and returns before any dialog is built. Otherwise
     * both callbacks dismiss the dialog first. A server-side refusal shows the server's message
     * and leaves the session and the screen as they are.
     */
    public void httpToLogout() {
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
            return;
        } else {
            buildProgressDialog();
            ApiManager.getApiManager().httpToLogout(new HttpCallBack() {

                @Override
                public void onSuccess(ApiResult result) {
                    dismissProgressDialog();
                    if (result.isSuccess()) {
                        HaierApplication.getInstance().logout();
                        ToastUtils.show(mContext, "已退出登录");
                        finish();
                    } else {
                        ToastUtils.show(mContext, result.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dismissProgressDialog();
                    LogUtils.e(msg);
                    ToastUtils.show(mContext, R.string.string_server_error);
                }

            });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume so that returning from the store setup page picks up a newly
        // created store. Without a logged-in user there is no store to ask for.
        if (HaierApplication.getInstance().getUserInfo() != null) {
            getShopInfo();
        }
    }

    @Override
    protected void onBackward(View backwardView) {
        httpToLogout();
    }

    /**
     * Reads the user's member id without a null check, so callers must make sure a user is cached,
     * as onResume does.
     */
    public void getShopInfo() {
        if (!DeviceUtils.isNetworkConnected(mContext)) {
            ToastUtils.show(mContext, R.string.string_network_fail);
            return;
        } else {
            buildProgressDialog();
            String url = HttpUrl.DORDERO_SHOPINFO_URL;
            // The member id is appended to the URL as a raw string, not through a parameter API.
            url = url + "?memberId=" + HaierApplication.getInstance().getUserInfo().getMid();
            List<NameValuePair> headers = new ArrayList<NameValuePair>();
            // The user token is added after a space only when it is non-empty. With API token "A"
            // and user token "U" the header is "Bearer A U"; with an empty user token it is
            // "Bearer A".
            String auth = HaierApplication.getInstance().getApiToken() + (TextUtils.isEmpty(HaierApplication.getInstance().getUserToken()) ? "" : (" " + HaierApplication.getInstance().getUserToken()));
            headers.add(new NameValuePair("Authorization", "Bearer " + auth));
            // A new config and client are built on each call, so the Authorization header reflects
            // the tokens at that moment.
            HttpConfig config = new HttpConfig(this);
            config.setCommonHeaders(headers);
            LiteHttp liteHttp = LiteHttp.newApacheHttpClient(config);
            StringRequest request = new StringRequest(url).setMethod(HttpMethods.Get).setHttpListener(new HttpListener<String>() {

                @Override
                public void onSuccess(String data, Response<String> r) {
                    dismissProgressDialog();
                    LogUtils.d("response:" + r.getResult());
                    ApiResult result = JSON.parseObject(r.getResult(), ApiResult.class);
                    // On a successful reply the data field is parsed again as StoreInfo; any
                    // status other than 1 does nothing and the screen stays.
                    if (result.isSuccess()) {
                        StoreInfo info = JSON.parseObject(result.getData(), StoreInfo.class);
                        if (info.getStoreStatus() == 1) {
                            //直接登录完设置店铺，只需要跳转到首页
                            UserModel model_data = HaierApplication.getInstance().getUserInfo();
                            // These nine setters copy the store fields into the cached user, which
                            // is saved as JSON before MainActivity starts, so later screens read
                            // the updated store data.
                            model_data.setStoreId(info.getStoreId());
                            model_data.setStoreName(info.getStoreName());
                            model_data.setStoreStatus(info.getStoreStatus());
                            model_data.setAccumulatedProfit(info.getAccumulatedProfit());
                            model_data.setAccumulatedPv(info.getAccumulatedPv());
                            model_data.setAccumulatedOrder(info.getAccumulatedOrder());
                            model_data.setStoreType(info.getStoreType());
                            model_data.setStoreCode(info.getStoreCode());
                            model_data.setStoreTypeName(info.getStoreTypeName());
                            HaierApplication.getInstance().setUserInfo(JSON.toJSONString(model_data));
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        }
                    } else if (!result.getMessage().equals("未找到店铺信息")) {
                        ToastUtils.show(mContext, "" + result.getMessage());
                    }

                }

                // Transport or HTTP failures log the exception message and show the generic server
                // error, without the server's own message.
                @Override
                public void onFailure(
                        com.litesuits.http.exception.HttpException e, Response<String> r) {
                    dismissProgressDialog();
                    LogUtils.e(e.getMessage());
                    showToast(R.string.string_server_error);
                }
            });
            // Returns at once; the outcome arrives only through the listener callbacks above.
            liteHttp.executeAsync(request);
        }

    }
}
