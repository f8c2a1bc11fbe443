// Stand-in for LiteHttp's HttpBody: the body a request sends, as okhttp builds it.
package com.litesuits.http.request.content;

import okhttp3.RequestBody;

public abstract class HttpBody {
    public abstract RequestBody toRequestBody();
}
