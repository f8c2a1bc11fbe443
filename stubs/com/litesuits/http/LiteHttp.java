// Stand-in for LiteHttp: runs a StringRequest with okhttp, sending the config's common headers and the request's body; listener on the main thread.
package com.litesuits.http;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.response.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * executeAsync takes the URI, the upper-cased method name and the body from the StringRequest,
 * adds every common header, and counts only 2xx as success. A bad URL or method reaches onFailure
 * with a null-result Response, and every listener call runs on the main thread.
 */
public class LiteHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final HttpConfig config;

    private LiteHttp(HttpConfig config) {
        this.config = config;
    }

    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        return new LiteHttp(config);
    }

    public void executeAsync(StringRequest request) {
        final Handler main = new Handler(Looper.getMainLooper());
        final HttpListener<String> listener = request.getHttpListener();
        Request.Builder b = new Request.Builder();
        try {
            b.url(request.getUri()).method(request.getMethod().name().toUpperCase(),
                    request.getHttpBody() == null ? null : request.getHttpBody().toRequestBody());
        } catch (final RuntimeException e) {
            main.post(() -> listener.onFailure(new HttpException(e), new Response<String>(null)));
            return;
        }
        for (NameValuePair h : config.getCommonHeaders()) b.addHeader(h.getName(), h.getValue());
        CLIENT.newCall(b.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> listener.onFailure(new HttpException(e), new Response<String>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response r) throws IOException {
                final Response<String> response = new Response<String>(r.body().string());
                final String status = r.code() + " " + r.message();
                final boolean ok = r.isSuccessful();
                main.post(() -> {
                    if (ok) listener.onSuccess(response.getResult(), response);
                    else listener.onFailure(new HttpException(status), response);
                });
            }
        });
    }
}
