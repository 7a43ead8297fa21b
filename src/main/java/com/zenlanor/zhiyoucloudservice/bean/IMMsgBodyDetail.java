/*
 * Holds one payload object used for message content: sender fields, the admin ids involved, text
 * content, a url, a count and a duration. No field is required. Fields a message does not supply
 * keep null or 0, and every field has a plain getter and setter with no checks.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.Arrays;

public class IMMsgBodyDetail implements Serializable {
    /**
     * visitor : 匿名
     * adminIds : ["5","2","1"]
     */

    private String user;
    private String visitor;
    /**
     * The setter stores the caller's array reference without copying, so later changes to that
     * array show through getAdminIds.
     */
    private String[] adminIds;
    private String content;

    /**
     * type : MESSAGE
     * seq : null
     * item : {"text":"1111","color":3092271,"size":3697,"fileId":"69bc3ed2cb31dbf7af5d1731132cac00","type":"IMAGE","level":15}
     * uuid : 3a1fb2da-6f13-4edb-9eb2-b5575a77f2dd
     * fromClientType : 890001
     */
    private String userNickName;
    private long userId;
    private String userLoginName;
    /**
     * Keeps its leading underscore, matching the accessor names get_id and set_id below.
     */
    private long _id;

    /**
     * count : 2
     */

    private long count;

    private String url;

    /**
     * duration : 7
     */

    private int duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public void setAdminIds(String[] adminIds) {
        this.adminIds = adminIds;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserLoginName(String userLoginName) {
        this.userLoginName = userLoginName;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUser() {
        return user;
    }

    public String getVisitor() {
        return visitor;
    }

    public String[] getAdminIds() {
        return adminIds;
    }

    public String getContent() {
        return content;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserLoginName() {
        return userLoginName;
    }

    public long get_id() {
        return _id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Uses Arrays.toString for adminIds so the ids print as their values (for example [5, 2, 1])
     * rather than an array identity string. Every field of the class appears in the output.
     */
    @Override
    public String toString() {
        return "IMMsgBodyDetail{" +
                "user='" + user + '\'' +
                ", visitor='" + visitor + '\'' +
                ", adminIds=" + Arrays.toString(adminIds) +
                ", content='" + content + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userId=" + userId +
                ", userLoginName='" + userLoginName + '\'' +
                ", _id=" + _id +
                ", count=" + count +
                ", url='" + url + '\'' +
                ", duration=" + duration +
                '}';
    }
}
