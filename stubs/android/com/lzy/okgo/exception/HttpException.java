// Stand-in for OkGo (com.lzy.okgo.exception.HttpException): the server answered with a status outside 2xx.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}
