/*
 * Holds per-message delivery properties: a qos level, a version number and a creation time.
 * MessageInfo carries it alongside the header and body.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 即时通消息属性
 */

public class IMMsgProperty implements Serializable {
    /**
     * qos : 1
     * version : 0
     * createdTime : 1504758590902
     */

    private int qos;
    private int version;
    /**
     * Declared long because values like the sample 1504758590902 exceed the int range.
     */
    private long createdTime;

    public int getQos() {
        return qos;
    }

    public int getVersion() {
        return version;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Prints all three fields in declaration order.
     */
    @Override
    public String toString() {
        return "IMMsgProperty{" +
                "qos=" + qos +
                ", version=" + version +
                ", createdTime=" + createdTime +
                '}';
    }
}
