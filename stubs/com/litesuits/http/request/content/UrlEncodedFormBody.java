// Stand-in for LiteHttp's UrlEncodedFormBody: name/value fields sent as an url-encoded form (okhttp's FormBody).
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class UrlEncodedFormBody extends HttpBody {
    private final List<NameValuePair> list;

    public UrlEncodedFormBody(List<NameValuePair> list) {
        this.list = list;
    }

    @Override
    public RequestBody toRequestBody() {
        FormBody.Builder f = new FormBody.Builder();
        for (NameValuePair p : list) f.add(p.getName(), p.getValue());
        return f.build();
    }
}
