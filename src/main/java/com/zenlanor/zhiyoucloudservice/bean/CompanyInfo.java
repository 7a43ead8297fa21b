/*
 * Holds a company's profile and package: name, contacts, phone, QQ and WeChat ids, package type
 * and name, start and end times, seat count and id. It has only getters, so its fields are set by
 * deserialization or reflection. packageStartTime and packageEndTime are plain longs with no check
 * that start precedes end.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class CompanyInfo implements Serializable {
    private String name;
    private String contacts;
    private String telephone;
    private String qq;
    private String weixin;
    private int packageType;
    private long packageStartTime;
    private long packageEndTime;
    private String packageName;
    private int seat;
    private long _id;

    public String getName() {
        return name;
    }

    public String getContacts() {
        return contacts;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public int getSeat() {
        return seat;
    }

    public long getPackageStartTime() {
        return packageStartTime;
    }

    public long getPackageEndTime() {
        return packageEndTime;
    }

    public long get_id() {
        return _id;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackageType() {
        return packageType;
    }

}
