/*
 * Holds one field of a work-order form: its name, a type name such as Textbox, its id, and its
 * value as text or as a number, plus a flag marking image values.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 工单详情
 */

public class OrderDetail implements Serializable {
    /**
     * name : accountNumber
     * typeName : Textbox
     * id : 18
     */

    private String stringValue;
    private long numberValue;
    private String name;
    private String typeName;
    private long _id;
    private boolean image;

    public long getNumberValue() {
        return numberValue;
    }

    /**
     * Boolean getter with the is prefix; image is false when never set.
     */
    public boolean isImage() {
        return image;
    }

    public String getStringValue() {
        return stringValue;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public long get_id() {
        return _id;
    }
}
