/*
 * Holds per-agent work-order statistics and passes them between Android components as a
 * Parcelable. These cover totals of accepted, finished, handling and suspended orders, average and
 * current handling times, the satisfaction rate and the evaluated count. A Parcel is read
 * positionally, so writeToParcel and CREATOR must handle the ten fields in the same order with
 * matching types. No setters exist.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客服信息
 */

public class OrderServiceInfo implements Parcelable {
    /**
     * total : 5
     * loginName : 121212
     * avgHandlingTime : 3798825
     * finished : 0
     * handling : 5
     * suspending : 0
     * userId : 190
     * out : 3804680
     * satisfactionRate : 1
     * totalUserSubmit : 5
     */

    // 服务人员总受理数量
    private long total;
    // 服务人员的登录名
    private String loginName;
    // 服务人员所有工单的平均受理时间
    private long avgHandlingTime;
    // 服务人员的完成工单总数
    private long finished;
    // 服务人员正在处理的工单总数
    private long handling;
    // 服务人员正在挂起的工单总数
    private long suspending;
    // 服务人员当前受理工单时间 (人员当前登录时间 - 当前受理工单时间)
    private long out;
    // 服务人员用户Id
    private long userId;
    // 服务人员所有工单的的平均满意度
    private double satisfactionRate;
    // 服务人员参与评价的工单总数
    private long totalUserSubmit;

    /**
     * Reads userId before out, which is the reverse of declaration order but matches
     * writeToParcel. Add any new field at the same position in both methods.
     */
    public static final Creator<OrderServiceInfo> CREATOR = new Creator<OrderServiceInfo>() {
        @Override
        public OrderServiceInfo createFromParcel(Parcel in) {
            OrderServiceInfo item = new OrderServiceInfo();
            item.total = in.readLong();
            item.loginName = in.readString();
            item.avgHandlingTime = in.readLong();
            item.finished = in.readLong();
            item.handling = in.readLong();
            item.suspending = in.readLong();
            item.userId = in.readLong();
            item.out = in.readLong();
            // The only double in the sequence, so it must be read with readDouble to match the
            // writeDouble call.
            item.satisfactionRate = in.readDouble();
            item.totalUserSubmit = in.readLong();
            return item;
        }

        @Override
        public OrderServiceInfo[] newArray(int size) {
            return new OrderServiceInfo[size];
        }
    };

    public long getTotal() {
        return total;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getAvgHandlingTime() {
        return avgHandlingTime;
    }

    public long getFinished() {
        return finished;
    }

    public long getHandling() {
        return handling;
    }

    public long getSuspending() {
        return suspending;
    }

    public long getUserId() {
        return userId;
    }

    public long getOut() {
        return out;
    }

    public double getSatisfactionRate() {
        return satisfactionRate;
    }

    public long getTotalUserSubmit() {
        return totalUserSubmit;
    }

    /**
     * Returns 0 because only primitives and a string are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused. This sequence is the layout CREATOR reads back, including userId before
     * out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeString(loginName);
        dest.writeLong(avgHandlingTime);
        dest.writeLong(finished);
        dest.writeLong(handling);
        dest.writeLong(suspending);
        dest.writeLong(userId);
        dest.writeLong(out);
        dest.writeDouble(satisfactionRate);
        dest.writeLong(totalUserSubmit);
    }
}
