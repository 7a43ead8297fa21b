/*
 * Holds a read-only snapshot of system-wide instant-messaging conversation statistics: session
 * counts by state, average session and waiting times, and reply, evaluation and satisfaction
 * rates. There are no setters or constructor logic. The fields are filled only by something that
 * writes fields directly, such as Java deserialization. Otherwise they keep their defaults of 0
 * and 0.0.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 即时通信会话统计信息
 */

public class IMConversationInfo implements Serializable {
    /**
     * totalReply : 5
     * satisfactionRate : 1.0
     * avgSessionTime : 200455
     * evaluateRate : 1.0
     * totalNoReply : 0
     * replyRate : 1.0
     * avgWaitingTime : 0
     * totalSession : 5
     * currentUsers : 5
     * totalSatisfaction : 5
     * totalWaiting : 0
     * totalChatting : 0
     * totalEvaluate : 5
     */

    // 系统诉讼的会话总数
    private long totalSession;
    // 系统等待的会话总数
    private long totalWaiting;
    // 系统当前接待用户数
    private long currentUsers;
    // 系统正在聊天的会话总数
    private long totalChatting;
    // 系统已经回复的会话总数
    private long totalReply;
    // 系统未回复的会话总数
    private long totalNoReply;
    // 系统所有服务平均会话时间 ms
    private long avgSessionTime;
    // 系统等待时间（所有服务人员）
    private long avgWaitingTime;
    // 系统服务人员参与评价的会话总数
    private long totalEvaluate;
    // 系统服务人员所有会话的平均满意度
    private double satisfactionRate;
    // 系统服务用户所有的评价总数
    private long totalSatisfaction;
    // 服务人员的服务总数的回复率
    private double replyRate;
    // 服务人员的服务总数的评价率
    private double evaluateRate;

    public long getTotalSession() {
        return totalSession;
    }

    public long getTotalWaiting() {
        return totalWaiting;
    }

    public long getCurrentUsers() {
        return currentUsers;
    }

    public long getTotalChatting() {
        return totalChatting;
    }

    public long getTotalReply() {
        return totalReply;
    }

    public long getTotalNoReply() {
        return totalNoReply;
    }

    /**
     * Milliseconds according to the field note, so the sample value 200455 is about 200 seconds.
     */
    public long getAvgSessionTime() {
        return avgSessionTime;
    }

    public long getAvgWaitingTime() {
        return avgWaitingTime;
    }

    public long getTotalEvaluate() {
        return totalEvaluate;
    }

    /**
     * Rates are doubles stored as received and nothing here derives them from the counts. In the
     * sample, replyRate 1.0 simply sits beside totalReply 5 and totalNoReply 0.
     */
    public double getSatisfactionRate() {
        return satisfactionRate;
    }

    public long getTotalSatisfaction() {
        return totalSatisfaction;
    }

    public double getReplyRate() {
        return replyRate;
    }

    public double getEvaluateRate() {
        return evaluateRate;
    }
}
