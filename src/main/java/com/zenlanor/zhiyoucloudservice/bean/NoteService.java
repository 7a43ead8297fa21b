/*
 * Identifies the service staff member attached to a note by id and login name, and passes between
 * Android components as a Parcelable.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 笔记对应的服务人员
 */

public class NoteService implements Parcelable {
    private long _id;
    private String loginName;

    /**
     * Reads _id then loginName, the same order writeToParcel writes them. Changing the order in
     * only one place would read the long and the string from the wrong positions.
     */
    public static final Creator<NoteService> CREATOR = new Creator<NoteService>() {
        @Override
        public NoteService createFromParcel(Parcel in) {
            NoteService item = new NoteService();
            item._id = in.readLong();
            item.loginName = in.readString();
            return item;
        }

        @Override
        public NoteService[] newArray(int size) {
            return new NoteService[size];
        }
    };

    public long get_id() {
        return _id;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Returns 0 because only a long and a string are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeString(loginName);
    }
}
