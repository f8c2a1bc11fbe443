// Stand-in for LiteHttp's Response: the body text of the reply.
package com.litesuits.http.response;

public class Response<T> {
    private final T result;

    public Response(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
