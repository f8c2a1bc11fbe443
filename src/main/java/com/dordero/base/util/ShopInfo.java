/*
 * Loads the logged-in member's store record with an asynchronous GET request that carries a bearer
 * token. It then routes the user from that record. A store with status 1 is copied into the cached
 * user model and saved. It can then open MainActivity and post the StoreInfo to an optional
 * Handler. Any other status, or a not-found message from the server, sends the caller to
 * SetUpShopActivity and finishes it. Other server errors show a toast, and transport failures show
 * a generic server-error string.
 */
package com.dordero.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dordero.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.StoreInfo;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.base.util.ToastUtils;
import com.dordero.view.activity.MainActivity;
import com.dordero.view.activity.SetUpShopActivity;
import com.lidroid.xutils.util.LogUtils;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 小店所需的公共处理方法
 */
public class ShopInfo {
    /**
     * When passed as finish, a loaded store opens MainActivity and closes the calling activity;
     * any other value, such as FINSH_NO, leaves the caller open.
     */
    public static final int FINSH_YES = 1001;
    public static final int FINSH_NO = 1002;
    /**
     * Message.what used for the handler notification; msg.obj then holds the parsed StoreInfo.
     */
    public static final int SHOP_SUCCESS = 2001;

    /**
     * Returns at once; results arrive only through the listener below. A cached user is required,
     * because getUserInfo() is dereferenced while building the URL and again when saving.
     */
    public static void getShopInfo(final Activity activity, final int finish,
            final Handler handler) {
        String url = HttpUrl.DORDERO_SHOPINFO_URL + "?memberId="
                + HaierApplication.getInstance().getUserInfo().getMid();
        // http request header
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The user token is appended after a space only when it is non-empty. For example, api "A"
        // and user "U" give "Bearer A U", while an empty user token gives "Bearer A".
        String api_token = HaierApplication.getInstance().getApiToken();
        String user_token = TextUtils.isEmpty(HaierApplication.getInstance()
                .getUserToken()) ? "" : " " + HaierApplication.getInstance()
                .getUserToken();
        String token = api_token + user_token;
        headers.add(new NameValuePair("Authorization", "Bearer " + token));
        // http config

        HttpConfig config = new HttpConfig(activity);
        // Common headers are attached to every request this client sends, so the Authorization
        // header needs no per-request setup.
        config.setCommonHeaders(headers);

        // A new client is built on each call, so no connection state is shared between calls.
        LiteHttp liteHttpClient = LiteHttp.newApacheHttpClient(config);
        StringRequest request = new StringRequest(url).setMethod(HttpMethods.Get).setHttpListener(
                new HttpListener<String>() {

                    @Override
                    public void onSuccess(String t, Response<String> response) {
                        LogUtils.d("getHomeData:" + response.getResult());
                        // The body is an ApiResult envelope; isSuccess marks business success,
                        // separate from HTTP success handled by onFailure.
                        ApiResult result = JSON.parseObject(response.getResult(),
                                ApiResult.class);
                        if (result.isSuccess()) {
                            StoreInfo storeInfo = JSON.parseObject(result.getData(),
                                    StoreInfo.class);
                            // Any status other than 1, including 0 or an unknown value, is treated
                            // as a store not yet set up.
                            if (storeInfo.getStoreStatus() != 1) {
                                activity.startActivity(new Intent(activity,
                                        SetUpShopActivity.class));
                                activity.finish();
                            } else {
                                // The cached model is updated in place and then written back as
                                // JSON, so later getUserInfo() calls see the store fields.
                                UserModel userModel = HaierApplication.getInstance().getUserInfo();
                                userModel.setStoreId(storeInfo.getStoreId());
                                userModel.setStoreName(storeInfo.getStoreName());
                                userModel.setStoreStatus(storeInfo.getStoreStatus());
                                userModel.setAccumulatedProfit(storeInfo
                                        .getAccumulatedProfit());
                                userModel.setAccumulatedPv(storeInfo.getAccumulatedPv());
                                userModel.setAccumulatedOrder(storeInfo.getAccumulatedOrder());
                                HaierApplication.getInstance().setUserInfo(JSON.toJSONString(userModel));
                                // For FINSH_YES the handler below still receives its message after
                                // MainActivity has been started.
                                if (finish == FINSH_YES) {
                                    activity.startActivity(new Intent(activity, MainActivity.class));
                                    activity.finish();
                                } 
                                // The handler is optional; with null, only the cached model and
                                // navigation change.
                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.what = SHOP_SUCCESS;
                                    msg.obj = storeInfo;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // Only this exact server message counts as "no store"; any other error
                            // text is shown to the user instead.
                            if (result.getMessage().equals("未找到店铺信息")) {
                                activity.startActivity(new Intent(activity,
                                        SetUpShopActivity.class));
                                activity.finish();
                            } else {
                                // Prefixing "" means a null message shows as the text "null"
                                // rather than throwing.
                                ToastUtils.show(activity, "" + result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        // Network or HTTP errors are logged, and the user sees only the
                        // string_server_error resource.
                        LogUtils.e(e.getMessage());
                        ToastUtils.show(activity,
                                activity.getResources().getString(R.string.string_server_error));
                    }

                });
        // Queues the request and returns without waiting.
        liteHttpClient.executeAsync(request);
    }

}
