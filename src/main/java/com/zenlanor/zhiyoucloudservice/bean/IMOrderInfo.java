package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * A work-order type that the chat screen can push to the visitor.
 */
public class IMOrderInfo implements Serializable {
    private long _id;
    private String name;

    public long get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }
}
