// Stand-in for OkGo 3.x (com.lzy.okgo), not served by any registry: a response with a non-2xx status.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}
