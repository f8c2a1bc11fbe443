/*
 * A single shared sender wraps xUtils requests. The response text is parsed by fastjson into an
 * ApiResult and passed to the app's HttpCallBack, while failures are passed through unchanged.
 */
package com.dordero.shunguang.base.http;

import com.alibaba.fastjson.JSON;
import com.dordero.shunguang.base.model.ApiResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ApiManager {

    private static ApiManager apiManager = new ApiManager();

    public static ApiManager getApiManager() {
        return apiManager;
    }

    /** 退出登录 */
    public void httpToLogout(HttpCallBack callBack) {
        // Builds its parameters with ApiUtils, so the current API token and user token go out in
        // the Authorization header.
        send(HttpRequest.HttpMethod.POST, HttpUrl.DORDERO_LOGOUT_URL, ApiUtils.getRequestParams(), callBack);
    }

    /** 发送请求，把应答解析为ApiResult交给callBack */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final HttpCallBack callBack) {
        // A new HttpUtils is made for every request, so cookie handling follows the login state at
        // the moment of sending.
        ApiUtils.getHttpUtils().send(method, url, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // result.toString() is parsed as the ApiResult envelope; the callback then checks
                // isSuccess itself.
                callBack.onSuccess(JSON.parseObject(responseInfo.result.toString(), ApiResult.class));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                callBack.onFailure(error, msg);
            }
        });
    }
}
