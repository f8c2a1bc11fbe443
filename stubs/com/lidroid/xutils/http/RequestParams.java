// Stand-in for xUtils 2 RequestParams: query, body and header params; the body is multipart once a file is added.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A null body value becomes an empty string. A GET sends only query params and headers, dropping
 * body and file params; other methods send a url-encoded form, or a multipart form once any file
 * is added.
 */
public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();
    private final List<String[]> body = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();
    private final List<Header> headers = new ArrayList<Header>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new String[]{name, value == null ? "" : value});
    }

    public void addBodyParameter(String key, File file, String mimeType) {
        files.add(new Object[]{key, file, mimeType});
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    /** The request HttpUtils sends: a GET carries no body. */
    public Request toRequest(HttpRequest.HttpMethod method, String url) {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        for (String[] p : query) u.addQueryParameter(p[0], p[1]);
        Request.Builder b = new Request.Builder().url(u.build());
        for (Header h : headers) b.addHeader(h.getName(), h.getValue());
        if (method == HttpRequest.HttpMethod.GET) return b.build();
        RequestBody rb;
        if (files.isEmpty()) {
            FormBody.Builder f = new FormBody.Builder();
            for (String[] p : body) f.add(p[0], p[1]);
            rb = f.build();
        } else {
            MultipartBody.Builder m = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : body) m.addFormDataPart(p[0], p[1]);
            for (Object[] f : files) {
                File file = (File) f[1];
                m.addFormDataPart((String) f[0], file.getName(), RequestBody.create(MediaType.parse((String) f[2]), file));
            }
            rb = m.build();
        }
        return b.method(method.name(), rb).build();
    }
}
