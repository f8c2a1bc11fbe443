// Stand-in for LiteHttp's HttpListener: the result of LiteHttp.executeAsync, called on the main thread.
package com.litesuits.http.listener;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;

public abstract class HttpListener<Data> {
    public abstract void onSuccess(Data data, Response<Data> response);

    public abstract void onFailure(HttpException e, Response<Data> response);
}
