/*
 * Holds one agent group with its company id, type string and member list, and moves it between
 * Android components as a Parcelable. writeToParcel and CREATOR must keep the same field order and
 * types. The member list is rebuilt element by element through each AgentInfo's own CREATOR.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AgentGroupInfo implements Parcelable {

	private String name;// 组名
	private long comId;// 企业ID
	private String type;// 是否是系统默认组
	private ArrayList<AgentInfo> users;
	private long _id;

	public String getName() {
		return name;
	}

	public long getComId() {
		return comId;
	}

	public String getType() {
		return type;
	}

	public ArrayList<AgentInfo> getUsers() {
		return users;
	}

	public long get_id() {
		return _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setComId(long comId) {
		this.comId = comId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsers(ArrayList<AgentInfo> users) {
		this.users = users;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		// Members print through AgentInfo's inherited Object toString, and a null name shows as
		// name='null'.
		return "AgentGroupInfo{" + "name='" + name + '\''
				+ ", comId=" + comId + ", type='" + type + '\'' + ", users="
				+ users + ", _id=" + _id + '}';
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeLong(this.comId);
		dest.writeString(this.type);
		dest.writeList(this.users);
		dest.writeLong(this._id);
	}

	public static final Parcelable.Creator<AgentGroupInfo> CREATOR = new Parcelable.Creator<AgentGroupInfo>() {
		public AgentGroupInfo createFromParcel(Parcel source) {
			AgentGroupInfo info = new AgentGroupInfo();
			info.name = source.readString();
			info.comId = source.readLong();
			info.type = source.readString();
			// The list is created before readList because readList appends into the list it is
			// given. A null list written by writeList therefore comes back as an empty list.
			info.users = new ArrayList<AgentInfo>();
			// Parcel needs this loader to find AgentInfo and its CREATOR for each element.
			source.readList(info.users, AgentGroupInfo.class.getClassLoader());
			info._id = source.readLong();
			return info;
		}

		public AgentGroupInfo[] newArray(int size) {
			return new AgentGroupInfo[size];
		}
	};
}
