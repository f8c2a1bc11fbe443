// Stand-in for LiteHttp's HttpException: a failed request (network error or a status other than 2xx).
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
