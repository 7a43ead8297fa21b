/*
 * Serializable record of one task in a process workflow: owner, task definition key, priority,
 * suspension flag, tenant, creation time and names. It also holds the process instance, definition
 * and execution ids with their URLs, and a nested WorkOrderInfo with the order details. It has
 * only getters and toString, so each field stays at its default unless set from outside.
 * WorkOrderListInfo carries a list of these as the data of one result page.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class WorkOrderAttributes implements Serializable{

    private String owner;
    private String processInstanceId;
    private String processDefinitionId;
    /**
     * WorkOrderInfo declares no toString, so this class's toString prints the nested order as a
     * class name and hash code rather than its fields.
     */
    private WorkOrderInfo orderInfoDto;
    private String executionUrl;
    private long priority;
    private String url;
    private boolean suspended;
    private String taskDefinitionKey;
    private String executionId;
    private String processInstanceUrl;
    /**
     * The creation time is kept as text and never parsed, so its format is whatever was stored.
     */
    private String createTime;
    private String name;
    private String tenantId;
    private String _id;
    private String processDefinitionUrl;
    private String processInstanceName;


    public String getOwner() {
        return this.owner;
    }

    public String getProcessInstanceId() {
        return this.processInstanceId;
    }

    public String getProcessDefinitionId() {
        return this.processDefinitionId;
    }

    public WorkOrderInfo getOrderInfoDto() {
        return this.orderInfoDto;
    }

    public String getExecutionUrl() {
        return this.executionUrl;
    }

    public long getPriority() {
        return this.priority;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * The boolean getter uses the is prefix, so JavaBeans-style tools see the property as
     * suspended.
     */
    public boolean isSuspended() {
        return this.suspended;
    }

    public String getTaskDefinitionKey() {
        return this.taskDefinitionKey;
    }

    public String getExecutionId() {
        return this.executionId;
    }

    public String getProcessInstanceUrl() {
        return this.processInstanceUrl;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getName() {
        return this.name;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String get_id() {
        return this._id;
    }

    public String getProcessDefinitionUrl() {
        return this.processDefinitionUrl;
    }

    public String getProcessInstanceName() {
        return this.processInstanceName;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order. Strings are wrapped in single quotes, so a null
        // one shows as 'null'. Numbers, the flag and the nested object are printed unquoted.
        return "WorkOrderAttributes{" +
                "owner='" + owner + '\'' +
                ", processInstanceId='" + processInstanceId + '\'' +
                ", processDefinitionId='" + processDefinitionId + '\'' +
                ", orderInfoDto=" + orderInfoDto +
                ", executionUrl='" + executionUrl + '\'' +
                ", priority=" + priority +
                ", url='" + url + '\'' +
                ", suspended=" + suspended +
                ", taskDefinitionKey='" + taskDefinitionKey + '\'' +
                ", executionId='" + executionId + '\'' +
                ", processInstanceUrl='" + processInstanceUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", name='" + name + '\'' +
                ", tenantId='" + tenantId + '\'' +
                ", _id='" + _id + '\'' +
                ", processDefinitionUrl='" + processDefinitionUrl + '\'' +
                ", processInstanceName='" + processInstanceName + '\'' +
                '}';
    }
}
