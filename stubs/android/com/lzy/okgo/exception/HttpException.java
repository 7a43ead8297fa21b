// Stand-in for OkGo (com.lzy.okgo), which is not served.
package com.lzy.okgo.exception;

/** The server answered with a status outside 2xx. */
public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}
