package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * A role of the signed-in user (LoginInfo.roles, UserInfo.roles). _id: 1 admin, 2 agent, 3 quality,
 * 4 developer.
 */
public class RolesInfo implements Serializable {
    private long _id;
    private String identifier;
    private String name;

    public long get_id() {
        return _id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
