/*
 * Holds a read-only work-order issue tag: an id, a name, a parent id and a company id. With no
 * setters, values arrive only through direct field writes such as deserialization.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

/**
 * 工单问题标签
 */

public class IssueTag implements Serializable {
    /**
     * id : 2
     * name : 区测
     * parentId : 2
     * comId : 213
     */

    private long _id;
    private String name;
    private long parentId;
    private long comId;

    public long get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public long getComId() {
        return comId;
    }

    /**
     * Prints the _id field under the label id.
     */
    @Override
    public String toString() {
        return "IssueTag{" +
                "id=" + _id +
                ", name='" + name + '\'' +
                ", parentId=" + parentId +
                ", comId=" + comId +
                '}';
    }
}
