/*
 * Holds the routing header of an instant message: request and message ids, sender and receiver
 * ids, a session id, a sequence number with its origin string, client OS codes, an ack flag, the
 * participants, and two int flags for the owning flow and upload state. It is a plain mutable
 * holder whose setters perform no checks. MessageInfo combines it with IMMsgProperty and IMMsgBody
 * to form a full message.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 即时通消息头
 */

public class IMMsgHeader implements Serializable {
    /**
     * requestId : 5693540a-07cf-4503-9319-bc4572b8c67a
     * seq : 303
     * seqOrigin : service8900039539183drl
     * applicationType : ["zhiyou"]
     * toOs : 899005
     * fromOs : 890001
     * ack : false
     */

    private String requestId;
    private String fromId;
    private String toId;
    private long seq;
    private String seqOrigin;
    private String msgId;
    private String sessionId;

    /**
     * Reads the upload flag declared further down. The setter does not range-check it, so values
     * other than the 0 and 1 named in the field note pass through unchanged.
     */
    public int getUploading() {
        return uploading;
    }

    public void setUploading(int uploading) {
        this.uploading = uploading;
    }

    /**
     * Both array fields are stored by reference in their setters, so a caller that keeps and
     * modifies the array changes this header too.
     */
    private String[] applicationType;
    /**
     * OS codes are plain ints such as the sample values 899005 and 890001; nothing here maps them
     * to names.
     */
    private int toOs;
    private int fromOs;
    private boolean ack;
    private String[] participants;
    // 消息对应哪个流程,1.代表发单流程 2.代表处理流程
    private int msgOwnerType;
    // 是否正在上传,0正常，1正在上传
    private int uploading;

    /**
     * Prints the two arrays with Arrays.toString; msgOwnerType and uploading are not part of the
     * output.
     */
    @Override
    public String toString() {
        return "IMMsgHeader{" +
                "requestId='" + requestId + '\'' +
                ", fromId='" + fromId + '\'' +
                ", toId='" + toId + '\'' +
                ", seq=" + seq +
                ", seqOrigin='" + seqOrigin + '\'' +
                ", msgId='" + msgId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", applicationType=" + Arrays.toString(applicationType) +
                ", toOs=" + toOs +
                ", fromOs=" + fromOs +
                ", ack=" + ack +
                ", participants=" + Arrays.toString(participants) +
                '}';
    }

    public int getMsgOwnerType() {
        return msgOwnerType;
    }

    /**
     * Not range-checked, so any int is stored, not just the 1 and 2 listed in the field note.
     */
    public void setMsgOwnerType(int msgOwnerType) {
        this.msgOwnerType = msgOwnerType;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public long getSeq() {
        return seq;
    }

    public String getSeqOrigin() {
        return seqOrigin;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getToOs() {
        return toOs;
    }

    public int getFromOs() {
        return fromOs;
    }

    public String[] getApplicationType() {
        return applicationType;
    }

    public boolean isAck() {
        return ack;
    }

    public String[] getParticipants() {
        return participants;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setSeqOrigin(String seqOrigin) {
        this.seqOrigin = seqOrigin;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setApplicationType(String[] applicationType) {
        this.applicationType = applicationType;
    }

    public void setToOs(int toOs) {
        this.toOs = toOs;
    }

    public void setFromOs(int fromOs) {
        this.fromOs = fromOs;
    }

    public void setAck(boolean ack) {
        this.ack = ack;
    }

    public void setParticipants(String[] participants) {
        this.participants = participants;
    }
}
