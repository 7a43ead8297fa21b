/*
 * Holds what comes back after a message is sent: the send time, the session id and the message id.
 * It is read-only and printable.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 发送消息后的返回
 */

public class SendMessageInfo implements Serializable {
    /**
     * currentTime : 1505449684249
     */

    // 消息发送时间
    private long currentTime;
    // 消息会话ID
    private String sessionId;
    // 消息ID
    private String msgId;

    public long getCurrentTime() {
        return currentTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Prints all three fields. sessionId and msgId are strings like the same-named fields in
     * IMMsgHeader.
     */
    @Override
    public String toString() {
        return "SendMessageInfo{" +
                "currentTime=" + currentTime +
                ", sessionId='" + sessionId + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
