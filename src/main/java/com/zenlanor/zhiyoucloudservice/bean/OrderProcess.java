/*
 * Holds one entry in a work order's flow history: a name, owner and assignee, the process instance
 * and its status, event type and record type, comments, three time values, the company id, and a
 * task id and task status. It is read-only with no setters. Its times are longs, unlike the
 * formatted time strings in OrderAttributes.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 工单流转记录
 */

public class OrderProcess implements Serializable {
    /**
     * name : 用户发起服务工单
     * owner : grups_1_2_3_8@@link
     * processInstanceId : 389
     * comments : 测试添加说明
     * processInstanceStatus : 2
     * eventType : 1
     * type : event
     * assinee :
     * createdTime : 1505808753000
     * startTime : 1505808753000
     * endTime : 1505808753000
     * comId : 213
     * id : 1
     */

    private String name;
    private String owner;
    /**
     * A String, like processInstanceId in OrderAttributes, so entries can be matched to an order
     * with equals.
     */
    private String processInstanceId;
    private String comments;
    private int processInstanceStatus;
    private int eventType;
    private String type;
    private String assinee;
    /**
     * All three times are longs; the sample gives createdTime, startTime and endTime the same
     * value.
     */
    private long createdTime;
    private long startTime;
    private long endTime;
    private long comId;
    private long _id;

    /**
     * taskStatus : 1
     * taskId : 25723
     * eventId : 51
     * updatedStatus : 1
     */

    private String taskId;
    /**
     * An int status, while taskId beside it is a String.
     */
    private int taskStatus;

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getComments() {
        return comments;
    }

    public int getProcessInstanceStatus() {
        return processInstanceStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public String getType() {
        return type;
    }

    public String getAssinee() {
        return assinee;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getComId() {
        return comId;
    }

    public long get_id() {
        return _id;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }
}
