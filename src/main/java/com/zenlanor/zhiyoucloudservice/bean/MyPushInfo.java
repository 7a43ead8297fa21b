package com.zenlanor.zhiyoucloudservice.bean;

/**
 * EventBus event of the push service, the upload service and the chat lists: pushType says what
 * happened; the other fields carry what that type needs (count for QUEUE_COUNT_NOTIFY, code 1/0 and
 * the local path in extra for UPLOAD_IMAGE).
 */
public class MyPushInfo {
    private String pushType;
    private String sessionId;
    private String content;
    private String extra;
    private long code;
    private long count;

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "MyPushInfo{" +
                "pushType='" + pushType + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                ", code=" + code +
                ", count=" + count +
                '}';
    }
}
