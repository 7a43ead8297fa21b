/*
 * Holds what a login returns: login, real and nick names, domain, company id, status, the role
 * list, the user id, an access token and its expiry value. It is read-only with no setters, so its
 * fields are filled by direct writes such as deserialization. The roles are RolesInfo objects
 * printed by their own toString.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回的信息
 */

public class LoginInfo implements Serializable {
    /**
     * domain : cn
     * comId : 213
     * nickName :
     * status : 1
     * roles : [{"id":233,"groupId":5,"roleId":5,"comId":213,"roleName":"SystemLead","groupName":"技术支持组"},{"id":329,"groupId":216,"roleId":1,"comId":213,"roleName":"common","groupName":"客户服务组"},{"id":330,"groupId":2,"roleId":2,"comId":213,"roleName":"ServicesLead","groupName":"客户服务组"}]
     * id : 235
     * expires_in : 2592000000
     */

    private String loginName;
    private String domain;
    private long comId;
    private String realName;
    private String nickName;
    private int status;
    private List<RolesInfo> roles;
    private long _id;
    private String access_token;
    /**
     * Declared long because values like the sample 2592000000 exceed the int range. The unit is
     * not fixed by this class.
     */
    private long expires_in;

    public String getLoginName() {
        return loginName;
    }

    public String getDomain() {
        return domain;
    }

    public long getComId() {
        return comId;
    }

    public String getRealName() {
        return realName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getStatus() {
        return status;
    }

    public List<RolesInfo> getRoles() {
        return roles;
    }

    public long get_id() {
        return _id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    /**
     * Includes every field; _id is printed under the label id.
     */
    @Override
    public String toString() {
        return "LoginInfo{" +
                "loginName='" + loginName + '\'' +
                ", domain='" + domain + '\'' +
                ", comId=" + comId +
                ", realName='" + realName + '\'' +
                ", nickName='" + nickName + '\'' +
                ", status=" + status +
                ", roles=" + roles +
                ", id=" + _id +
                ", access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                '}';
    }
}
