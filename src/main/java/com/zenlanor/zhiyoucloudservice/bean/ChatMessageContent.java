package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class ChatMessageContent implements Serializable{
    private String type;
    private String msgType;
    /**
     * IMMsgBodyDetail must also be Serializable, or serializing this object fails.
     */
    private IMMsgBodyDetail msgContent;

    public String getType() {
        return type;
    }

    public String getMsgType() {
        return msgType;
    }

    public IMMsgBodyDetail getMsgContent() {
        return msgContent;
    }

}
