/*
 * Holds a read-only snapshot of system-wide work-order statistics. These include counts of
 * sessions and of suspended, untreated, finished and handling orders, the current user count,
 * average handling, finishing and waiting times, and evaluation and satisfaction rates. No setters
 * exist, so fields are filled by direct writes such as deserialization and otherwise stay 0.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 工单会话统计信息
 */

public class OrderConversationInfo implements Serializable {
    /**
     * totalSuspending : 0
     * avgHandlingTime : 0
     * totalUntreated : 0
     * satisfactionRate : 0
     * evaluateRate : 0
     * avgFinishedTime : 0
     * totalFinished : 0
     * totalHandling : 5
     * avgWaitingTime : 0
     * currentUsers : 5
     */

    // 系统挂起的会话总数
    private long totalSuspending;
    // 系统接入会话总个数
    private long totalSession;
    // 系统所有服务平均受理时间
    private long avgHandlingTime;
    // 系统等待队列未受理的会话总数
    private long totalUntreated;
    // 系统所有服务人员工单的评价率
    private double evaluateRate;
    // 系统所有服务人员工单的平均满意度
    private double satisfactionRate;
    // 系统所有服务人员所有工单的平均操作时间
    private long avgFinishedTime;
    // 系统已完成的工单总数
    private long totalFinished;
    // 系统的转交指派工单未接单的个数
    private long totalHandling;
    // 系统工单的平均等待时间
    private long avgWaitingTime;
    // 系统当前接待工单人数
    private long currentUsers;

    public long getTotalSuspending() {
        return totalSuspending;
    }

    /**
     * totalSession does not appear in the sample above but is still a field; it reads as 0
     * whenever it is not supplied.
     */
    public long getTotalSession() {
        return totalSession;
    }

    public long getAvgHandlingTime() {
        return avgHandlingTime;
    }

    public long getTotalUntreated() {
        return totalUntreated;
    }

    /**
     * Rates are doubles stored as received, and nothing here derives them from the counts.
     */
    public double getEvaluateRate() {
        return evaluateRate;
    }

    public long getAvgFinishedTime() {
        return avgFinishedTime;
    }

    public long getTotalFinished() {
        return totalFinished;
    }

    public long getTotalHandling() {
        return totalHandling;
    }

    public long getAvgWaitingTime() {
        return avgWaitingTime;
    }

    public long getCurrentUsers() {
        return currentUsers;
    }

    public double getSatisfactionRate() {
        return satisfactionRate;
    }
}
