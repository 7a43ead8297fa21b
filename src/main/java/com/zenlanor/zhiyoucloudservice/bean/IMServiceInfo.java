/*
 * Carries per-agent instant-messaging statistics (session, evaluation and chat counts, rates, and
 * several time values) and passes them between Android components as a Parcelable. A Parcel is
 * read back positionally. So writeToParcel and CREATOR.createFromParcel must handle the fifteen
 * fields in exactly the same order and with the same read/write types, or every later value is
 * misread. There are no setters; fields are set only through the parcel path or by direct field
 * writes from outside, such as deserialization.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 即时通信服务人员统计信息
 */

public class IMServiceInfo implements Parcelable {
    /**
     * totalSatisfy : 1
     * totalEvaluate : 1
     * evaluateRate : 0.5
     * firstOnlineTime : 1506067038908
     * suspendTime : 1506340469820
     * utilizationRate : 0.03
     * userId : 235
     * littleRestTime : 1596
     * status : 3
     * total : 2
     * loginTime : 1506066823509
     * statusTime : 1506340477658
     * onlineTime : 2552665
     * chatting : 1
     */

    // 服务人员服务用户所有的评价总数
    private long totalSatisfy;
    // 服务人员参与评价的会话总数
    private long totalEvaluate;
    // 服务人员的服务总数的评价率
    private double evaluateRate;
    // 服务人员服务的第一次上线时间
    private long firstOnlineTime;
    // 服务人员的最近暂停时间
    private long suspendTime;
    // 服务人员的利用率
    private double utilizationRate;
    // 服务人员用户Id
    private long userId;
    // 服务人员当日的小休时间（ms),ms
    private long littleRestTime;
    //    实时状态
    private int status;
    // 服务人员接入的会话总数
    private long total;
    // 每个服务人员最近登录时间（ms）
    private long loginTime;
    // 服务人员的登录名
    private String loginName;
    // 服务人员在当前状态下的持续时间
    private long statusTime;
    // 服务人员当日的在线时长,ms
    private long onlineTime;
    // 服务人员正在聊天的会话数
    private long chatting;

    /**
     * Rebuilds an instance by reading in the write order, which differs from declaration order.
     * For example, utilizationRate is third and evaluateRate twelfth. A new field must be added at
     * the same position here and in writeToParcel.
     */
    public static final Creator<IMServiceInfo> CREATOR = new Creator<IMServiceInfo>() {
        @Override
        public IMServiceInfo createFromParcel(Parcel in) {
            IMServiceInfo item = new IMServiceInfo();
            item.totalSatisfy = in.readLong();
            item.totalEvaluate = in.readLong();
            item.utilizationRate = in.readDouble();
            item.firstOnlineTime = in.readLong();
            item.suspendTime = in.readLong();
            item.userId = in.readLong();
            item.littleRestTime = in.readLong();
            item.total = in.readLong();
            item.loginTime = in.readLong();
            // Parcel.readString returns null when null was written, so a null loginName survives
            // the round trip.
            item.loginName = in.readString();
            item.statusTime = in.readLong();
            item.evaluateRate = in.readDouble();
            item.onlineTime = in.readLong();
            item.chatting = in.readLong();
            // status is the only int and comes last in both methods; moving it in just one method
            // would shift every value after it.
            item.status = in.readInt();
            return item;
        }

        @Override
        public IMServiceInfo[] newArray(int size) {
            return new IMServiceInfo[size];
        }
    };

    public long getTotalSatisfy() {
        return totalSatisfy;
    }

    public long getTotalEvaluate() {
        return totalEvaluate;
    }

    public long getFirstOnlineTime() {
        return firstOnlineTime;
    }

    public long getSuspendTime() {
        return suspendTime;
    }

    public long getUserId() {
        return userId;
    }

    public long getLittleRestTime() {
        return littleRestTime;
    }

    public long getTotal() {
        return total;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getStatusTime() {
        return statusTime;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public long getChatting() {
        return chatting;
    }

    public int getStatus() {
        return status;
    }

    public double getUtilizationRate() {
        return utilizationRate;
    }

    public double getEvaluateRate() {
        return evaluateRate;
    }

    /**
     * Returns 0 because only primitives and a string are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused. The sequence below is the exact layout CREATOR reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalSatisfy);
        dest.writeLong(totalEvaluate);
        dest.writeDouble(utilizationRate);
        dest.writeLong(firstOnlineTime);
        dest.writeLong(suspendTime);
        dest.writeLong(userId);
        dest.writeLong(littleRestTime);
        dest.writeLong(total);
        dest.writeLong(loginTime);
        dest.writeString(loginName);
        dest.writeLong(statusTime);
        dest.writeDouble(evaluateRate);
        dest.writeLong(onlineTime);
        dest.writeLong(chatting);
        dest.writeInt(status);
    }
}
