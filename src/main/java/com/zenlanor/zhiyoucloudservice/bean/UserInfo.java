/*
 * Serializable holder for a user's login name, domain, company number, real and nick names,
 * status, role list and numeric id. No method here sets the fields, so each keeps its default of
 * null or 0 unless it is filled from outside these methods.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable{

    private String loginName;
    private String domain;
    private int comId;
    private String realName;
    private String nickName;
    private int status;
    private List<RolesInfo> roles;
    private int _id;


    public String getLoginName() {
        return this.loginName;
    }

    public String getDomain() {
        return this.domain;
    }

    public int getComId() {
        return this.comId;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public int getStatus() {
        return this.status;
    }

    public List<RolesInfo> getRoles() {
        return this.roles;
    }

    public int get_id() {
        return this._id;
    }

    @Override
    public String toString() {
        // Roles are printed through the list's own toString, which calls each RolesInfo's toString
        // in turn; the _id field appears under the label id.
        return "UserInfo{" +
                "loginName='" + loginName + '\'' +
                ", domain='" + domain + '\'' +
                ", comId=" + comId +
                ", realName='" + realName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", status=" + status +
                ", roles=" + roles +
                ", id=" + _id +
                '}';
    }
}
