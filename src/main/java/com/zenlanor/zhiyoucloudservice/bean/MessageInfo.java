/*
 * Assembles one instant message from three parts: IMMsgHeader for ids and routing, IMMsgProperty
 * for qos, version and creation time, and IMMsgBody for the content list. Each part has its own
 * setter, so any of them stays null until it is set.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 消息实体
 */

public class MessageInfo implements Serializable {
    /**
     * imMsgProperty : {"qos":1,"version":0,"createdTime":1504758590902}
     */

    // 消息头
    private IMMsgHeader imMsgHeader;
    // 消息属性
    private IMMsgProperty imMsgProperty;
    // 消息体
    private IMMsgBody imMsgBody;

    public IMMsgHeader getImMsgHeader() {
        return imMsgHeader;
    }

    public IMMsgProperty getImMsgProperty() {
        return imMsgProperty;
    }

    public IMMsgBody getImMsgBody() {
        return imMsgBody;
    }

    public void setImMsgHeader(IMMsgHeader imMsgHeader) {
        this.imMsgHeader = imMsgHeader;
    }

    public void setImMsgProperty(IMMsgProperty imMsgProperty) {
        this.imMsgProperty = imMsgProperty;
    }

    public void setImMsgBody(IMMsgBody imMsgBody) {
        this.imMsgBody = imMsgBody;
    }

    /**
     * Nested toString calls print the whole message tree. A part that is still null prints as null
     * instead of throwing, because string concatenation accepts null.
     */
    @Override
    public String toString() {
        return "MessageInfo{" +
                "imMsgHeader=" + imMsgHeader +
                ", imMsgProperty=" + imMsgProperty +
                ", imMsgBody=" + imMsgBody +
                '}';
    }
}
