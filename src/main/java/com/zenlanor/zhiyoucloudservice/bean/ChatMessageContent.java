package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class ChatMessageContent implements Serializable{
    private String type;
    private String msgType;
    /**
     * ChatMessageDetail must also be Serializable, or serializing this object fails.
     */
    private ChatMessageDetail msgContent;

    public String getType() {
        return type;
    }

    public String getMsgType() {
        return msgType;
    }

    public ChatMessageDetail getMsgContent() {
        return msgContent;
    }

}
