/*
 * Builds a client and parameters for each request from the application's login state, which is
 * read again on every call.
 */
package com.dordero.shunguang.base.http;

import android.text.TextUtils;

import com.dordero.shunguang.base.application.HaierApplication;
import com.dordero.shunguang.base.util.CookieUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.message.BasicHeader;

public class ApiUtils {

    /** 请求客户端，已登录时带上会话cookie */
    public static HttpUtils getHttpUtils() {
        HttpUtils httpUtils = new HttpUtils();
        // The cookie store is attached only when user JSON is stored, meaning a user is logged in.
        if (HaierApplication.getInstance().getUserInfo() != null) {
            httpUtils.configCookieStore(CookieUtils.getCookieStore());
        }
        return httpUtils;
    }

    /** 请求参数，带上 "Bearer <apiToken>[ <userToken>]" 认证头 */
    public static RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        String userToken = HaierApplication.getInstance().getUserToken();
        // Example: API token "a" and user token "u" give "Bearer a u"; with no user token the
        // header is "Bearer a", and with neither token it is "Bearer " followed by nothing.
        params.addHeader(new BasicHeader("Authorization", "Bearer " + HaierApplication.getInstance().getApiToken()
                + (TextUtils.isEmpty(userToken) ? "" : " " + userToken)));
        return params;
    }
}
