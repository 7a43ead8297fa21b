/*
 * Serializable record of one work order's details. It holds numeric ids for the order, app,
 * company and current task, and the requesting user's account, number, id, phone, IP, VIP level
 * and session. It also holds the client OS and platform, form id, status, order name, process
 * instance id, and start and update times kept as text. It has getters only and no toString, so
 * printing it gives the default Object form.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class WorkOrderInfo implements Serializable{

    /**
     * Two numeric identifiers, id and _id, coexist with separate getters, and nothing in this
     * class ties one to the other.
     */
    private long id;
    private String os;
    private long orderId;
    private String plat;
    private String appName;
    private String userNo;
    private long userVip;
    private String updateTime;
    private String userId;
    private String sessionNo;
    private String phoneNumber;
    private long appId;
    private String userAccount;
    private String userIp;
    private String startTime;
    private long _id;
    /**
     * Status is a bare int with no constants declared here, so this class does not fix what each
     * code means.
     */
    private int status;
    private String orderName;
    private long currentTaskId;
    private String formId;
    private long comId;
    private String processInstanceId;


    public long getId() {
        return this.id;
    }

    public String getOs() {
        return this.os;
    }

    public long getOrderId() {
        return this.orderId;
    }

    public String getPlat() {
        return this.plat;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getUserNo() {
        return this.userNo;
    }

    public long getUserVip() {
        return this.userVip;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getSessionNo() {
        return this.sessionNo;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public long getAppId() {
        return this.appId;
    }

    public String getUserAccount() {
        return this.userAccount;
    }

    public String getUserIp() {
        return this.userIp;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public long get_id() {
        return this._id;
    }

    public int getStatus() {
        return this.status;
    }

    public String getOrderName() {
        return this.orderName;
    }

    public long getCurrentTaskId() {
        return this.currentTaskId;
    }

    public String getFormId() {
        return this.formId;
    }

    public long getComId() {
        return this.comId;
    }

    public String getProcessInstanceId() {
        return this.processInstanceId;
    }
}
