/*
 * Fetches the current member's store info asynchronously, then routes the calling Activity. A
 * store that is not in normal use sends the user to SetUpShopActivity. A usable store has its
 * fields copied into the cached user, which is saved again. The caller may then move on to
 * MainActivity, and a Handler, if given, gets a SHOP_SUCCESS message carrying the StoreInfo.
 */
package com.dordero.shunguang.base.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.R;
import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.http.HttpUrl;
import com.dordero.shunguang.base.model.ApiResult;
import com.dordero.shunguang.base.model.StoreInfo;
import com.dordero.shunguang.base.model.UserModel;
import com.dordero.shunguang.view.activity.MainActivity;
import com.dordero.shunguang.view.activity.SetUpShopActivity;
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
 * 获取店铺信息
 */
public class ShopInfo {

    /**
     * The what value of the Message sent to the caller's Handler after the store fields are saved;
     * obj holds the parsed StoreInfo.
     */
    public static final int SHOP_SUCCESS = 2001;

    public static final int FINSH_NO = 1002;
    /**
     * Values for the finish argument of getShopInfo. Only FINSH_YES opens MainActivity and
     * finishes the caller after a good load; FINSH_NO or any other number leaves the caller open.
     */
    public static final int FINSH_YES = 1001;

    /**
     * 获取用户店铺信息
     *
     * @param activity
     * @param finish   是否结束当前Activity
     */
    public static void getShopInfo(final Activity activity, final int finish, final Handler handler) {

        // getMid is read from the cached user directly, so a user must be set before calling. For
        // example, Mid 42 appends ?memberId=42.
        String url = HttpUrl.DORDERO_SHOPINFO_URL + "?memberId=" + HaierApplication.getInstance().getUserInfo().getMid();

        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The header is the API token, plus a space and the user token when that is non-empty.
        // Tokens A and U give "Bearer A U"; an empty user token gives "Bearer A".
        String token = HaierApplication.getInstance().getApiToken()
                + (TextUtils.isEmpty(HaierApplication.getInstance().getUserToken()) ? "" : " " + HaierApplication.getInstance().getUserToken());
        headers.add(new NameValuePair("Authorization", "Bearer " + token));
        HttpConfig mConfig = new HttpConfig(activity);
        mConfig.setCommonHeaders(headers);

        // A new config and client are built on every call, so the header carries the tokens as
        // they are at call time.
        LiteHttp mLiteHttp = LiteHttp.newApacheHttpClient(mConfig);
        mLiteHttp.executeAsync(new StringRequest(url)
                .setMethod(HttpMethods.Get)
                .setHttpListener(new HttpListener<String>() {

                    @Override
                    public void onSuccess(String s, Response<String> response) {
                        LogUtils.d("getHomeData:" + response.getResult());

                        ApiResult result = JSON.parseObject(response.getResult(), ApiResult.class);

                        if (result.isSuccess()) {

                            StoreInfo mStoreInfo = JSON.parseObject(result.getData(), StoreInfo.class);

                            // Any status other than 1 opens store setup and finishes the caller,
                            // even when finish is FINSH_NO.
                            if (mStoreInfo.getStoreStatus() != 1) {
                                //未正常使用，都要去设置
                                Intent storeIntent = new Intent(activity, SetUpShopActivity.class);
                                activity.startActivity(storeIntent);
                                activity.finish();
                            } else {
                                //保存用户店铺信息
                                UserModel user = HaierApplication.getInstance().getUserInfo();
                                user.setStoreId(mStoreInfo.getStoreId());
                                user.setStoreName(mStoreInfo.getStoreName());
                                user.setStoreStatus(mStoreInfo.getStoreStatus());
                                user.setAccumulatedProfit(mStoreInfo.getAccumulatedProfit());
                                user.setAccumulatedPv(mStoreInfo.getAccumulatedPv());
                                user.setAccumulatedOrder(mStoreInfo.getAccumulatedOrder());
                                user.setStoreType(mStoreInfo.getStoreType());
                                user.setStoreCode(mStoreInfo.getStoreCode());
                                user.setStoreTypeName(mStoreInfo.getStoreTypeName());

                                // Re-serializes the whole updated user to JSON and passes it to
                                // setUserInfo.
                                HaierApplication.getInstance().setUserInfo(JSON.toJSONString(user));
                                if (finish == FINSH_YES) {
                                    Intent storeIntent = new Intent(activity, MainActivity.class);
                                    activity.startActivity(storeIntent);
                                    activity.finish();
                                }

                                // The Handler is notified after any navigation, so it can receive
                                // SHOP_SUCCESS while the caller is already finishing.
                                if (handler != null) {
                                    Message msg = new Message();
                                    msg.what = SHOP_SUCCESS;
                                    msg.obj = mStoreInfo;
                                    handler.sendMessage(msg);
                                }
                            }

                        } else {
                            // Only this exact server text routes to store setup; every other
                            // failure message is shown as a toast.
                            if (result.getMessage().equals("未找到店铺信息")) {
                                Intent storeIntent = new Intent(activity, SetUpShopActivity.class);
                                activity.startActivity(storeIntent);
                                activity.finish();
                            } else {
                                ToastUtils.show(activity, "" + result.getMessage());
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, Response<String> response) {
                        // Transport failures are logged and shown as the generic server-error
                        // string. The Handler gets nothing and the caller stays open.
                        LogUtils.e(e.getMessage());
                        ToastUtils.show(activity, activity.getResources().getString(R.string.string_server_error));
                    }

                })
        );


    }


}
