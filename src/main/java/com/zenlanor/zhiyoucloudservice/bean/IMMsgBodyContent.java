/*
 * Pairs a message type string with the detail object holding that item's payload, forming one
 * entry of an IMMsgBody content list.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 即时通消息体
 */

public class IMMsgBodyContent implements Serializable {
    private IMMsgBodyDetail msgContent;

    /**
     * Delegates to IMMsgBodyDetail.toString for the nested payload, so logging an entry prints
     * every detail field.
     */
    @Override
    public String toString() {
        return "IMMsgBodyContent{" +
                "msgType='" + msgType + '\'' +
                ", msgContent=" + msgContent +
                '}';
    }

    /**
     * msgType : 1
     */

    private String msgType;

    public String getMsgType() {
        return msgType;
    }

    public IMMsgBodyDetail getMsgContent() {
        return msgContent;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgContent(IMMsgBodyDetail msgContent) {
        this.msgContent = msgContent;
    }
}
