/*
 * Serializable holder for a process instance id and a task id, read through getters only; toString
 * prints both in single quotes, so a null shows as 'null'.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class StartWorkOrder implements Serializable{

    private String processInstanceId;
    private String taskId;


    public String getProcessInstanceId() {
        return this.processInstanceId;
    }

    public String getTaskId() {
        return this.taskId;
    }

    @Override
    public String toString() {
        return "StartWorkOrder{" +
                "processInstanceId='" + processInstanceId + '\'' +
                ", taskId='" + taskId + '\'' +
                '}';
    }
}
