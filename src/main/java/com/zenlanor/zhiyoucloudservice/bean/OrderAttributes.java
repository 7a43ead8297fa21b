/*
 * Holds the read-only extended attributes of a work order: ids for the order, form, process
 * instance, current task and company, the channel and platform, the user's account details, time
 * values and the current status code. Time values come in two shapes. startTime, endTime and
 * updateTime are formatted strings, while acceptTime and previousOperationTime are longs, so
 * callers must handle each kind differently. There are no setters; fields are filled by direct
 * writes such as deserialization.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 问题扩展属性
 */

public class OrderAttributes implements Serializable {
    /**
     * channel : null
     * endTime : 2017-08-26 16:37:47
     * orderId : 5
     * currentTaskId : 25733
     * sessionNo : 100000043418
     * previousOperationId : 665
     * processName : 完成
     * appId : 212
     * startTime : 2017-08-26 16:36:38
     * plat : MOBILE
     * comId : 213
     * orderName : 页游发单
     * formId : 345
     * processInstanceId : 65541
     * os : 8
     * appName : 呆类型
     * userVip : 1503736343579
     * acceptTime : 1503736664962
     * previousOperationType : 1
     * updateTime : 2017-09-26 12:14:56
     * id : 34
     * status : 9
     * previousOperationTime : 1503736658626
     */
    // 槽点
    private String channel;
    private String endTime;
    /**
     * orderId is numeric, while currentTaskId and processInstanceId are strings even though the
     * sample shows digits for them; compare those two as text.
     */
    private long orderId;
    // 工单流程当前任务ID
    private String currentTaskId;
    // 发单渠道
    private String userNo;
    // 游戏区服
    private String sessionNo;
    // 前一次操作ID
    private long previousOperationId;
    // 工单流程当前进行阶段名称
    private String processName;
    // 游戏uuid
    private long appId;
    /**
     * Kept as formatted text exactly as received; nothing here parses it.
     */
    private String startTime;
    private String plat;
    private long comId;
    private String orderName;
    private long formId;
    private String processInstanceId;
    private String os;
    private String appName;
    private long userVip;
    private long acceptTime;
    private int previousOperationType;
    private String updateTime;
    /**
     * A String here, unlike the long userId in IMServiceInfo and OrderServiceInfo, so matching
     * across those classes needs a conversion.
     */
    private String userId;
    private String phoneNumber;
    private String userAccount;
    private String userIp;
    /**
     * This record's own id, separate from orderId; in the sample, id is 34 while orderId is 5.
     */
    private long _id;
    // 当前工单状态码
    // none,(或空):0,
    // unaccepted:1,
    // processing:2,
    // transfer:3,
    // appealing:4,
    // waite_user:5,
    // return_visit:6,
    // satisfaction:7,
    // closed:8,
    // completed:9
    private int status;
    private long previousOperationTime;

    public String getChannel() {
        return channel;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getCurrentTaskId() {
        return currentTaskId;
    }

    public String getUserNo() {
        return userNo;
    }

    public String getSessionNo() {
        return sessionNo;
    }

    public long getPreviousOperationId() {
        return previousOperationId;
    }

    public String getProcessName() {
        return processName;
    }

    public long getAppId() {
        return appId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getPlat() {
        return plat;
    }

    public long getComId() {
        return comId;
    }

    public String getOrderName() {
        return orderName;
    }

    public long getFormId() {
        return formId;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public String getOs() {
        return os;
    }

    public String getAppName() {
        return appName;
    }

    public long getUserVip() {
        return userVip;
    }

    public long getAcceptTime() {
        return acceptTime;
    }

    public int getPreviousOperationType() {
        return previousOperationType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserIp() {
        return userIp;
    }

    public long get_id() {
        return _id;
    }

    /**
     * Returns the raw code with no validation. In the sample, status 9 is the value the field note
     * lists as completed.
     */
    public int getStatus() {
        return status;
    }

    public long getPreviousOperationTime() {
        return previousOperationTime;
    }
}
