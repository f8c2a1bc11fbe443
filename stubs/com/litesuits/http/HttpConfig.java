// Stand-in for LiteHttp's HttpConfig: holds the headers sent with every request.
package com.litesuits.http;

import android.content.Context;

import com.litesuits.http.data.NameValuePair;

import java.util.List;

public class HttpConfig {
    private List<NameValuePair> commonHeaders;

    public HttpConfig(Context context) {
    }

    public HttpConfig setCommonHeaders(List<NameValuePair> commonHeaders) {
        this.commonHeaders = commonHeaders;
        return this;
    }

    public List<NameValuePair> getCommonHeaders() {
        return commonHeaders;
    }
}
