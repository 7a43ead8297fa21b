package com.zenlanor.zhiyoucloudservice.callback;

import java.io.Serializable;

/**
 * The server's envelope: code 1 means success, any other code is an error described by msg;
 * data holds the answer.
 */
public class LzyResponse<T> implements Serializable {
    public int code;
    public String msg;
    public T data;
}
