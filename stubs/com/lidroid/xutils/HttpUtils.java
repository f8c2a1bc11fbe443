// Stand-in for xUtils 2 HttpUtils: sends the request with okhttp, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * send adds one Cookie header built from every cookie in the store, whatever its domain or path.
 * It treats any status below 300 as success and hands over the body String, cast unchecked to T. A
 * URL that toRequest rejects is reported through onFailure rather than thrown, and each callback
 * is posted to the main thread.
 */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private CookieStore cookieStore;

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = params.toRequest(method, url);
        } catch (final RuntimeException e) {
            main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            return;
        }
        if (cookieStore != null && !cookieStore.getCookies().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Cookie c : cookieStore.getCookies()) sb.append(sb.length() > 0 ? "; " : "").append(c.getName()).append('=').append(c.getValue());
            request = request.newBuilder().addHeader("Cookie", sb.toString()).build();
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callBack.onFailure(new HttpException(e), e.getMessage()));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                final String status = response.code() + " " + response.message();
                final boolean ok = response.code() < 300;
                main.post(() -> {
                    if (ok) callBack.onSuccess(new ResponseInfo<T>((T) body));
                    else callBack.onFailure(new HttpException(status), status);
                });
            }
        });
    }
}
