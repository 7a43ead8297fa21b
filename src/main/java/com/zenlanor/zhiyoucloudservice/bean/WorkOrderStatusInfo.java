/*
 * Serializable tally of work orders in four states: suspended, active, finished and pending. Each
 * count is an int that reads 0 until set, and the getters and a toString printing all four are its
 * only methods.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class WorkOrderStatusInfo implements Serializable{

    private int suspendedCount;
    private int activeCount;
    private int finishedCount;
    private int pendingCount;


    public int getSuspendedCount() {
        return this.suspendedCount;
    }

    public int getActiveCount() {
        return this.activeCount;
    }

    public int getFinishedCount() {
        return this.finishedCount;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    @Override
    public String toString() {
        return "WorkOrderStatusInfo{" +
                "suspendedCount=" + suspendedCount +
                ", activeCount=" + activeCount +
                ", finishedCount=" + finishedCount +
                ", pendingCount=" + pendingCount +
                '}';
    }
}
