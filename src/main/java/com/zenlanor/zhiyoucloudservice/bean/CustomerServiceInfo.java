/*
 * Holds a reception group's id, name and members, and passes it as a Parcelable. It has getters
 * only, so its fields are set through CREATOR or reflection.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomerServiceInfo implements Parcelable {

	private long _id;
	private String name;// 接待组名称
	private ArrayList<CustomerService> users;// 接待组成员

	public long get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CustomerService> getUsers() {
		return users;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.name);
		dest.writeList(this.users);
	}

	public static final Parcelable.Creator<CustomerServiceInfo> CREATOR = new Parcelable.Creator<CustomerServiceInfo>() {
		public CustomerServiceInfo createFromParcel(Parcel source) {
			CustomerServiceInfo info = new CustomerServiceInfo();
			info._id = source.readLong();
			info.name = source.readString();
			info.users = new ArrayList<CustomerService>();
			// Uses CustomerService's class loader to rebuild each element written by writeList.
			// The list is created first because readList only appends to the list it is given.
			source.readList(info.users,
					CustomerService.class.getClassLoader());
			return info;
		}

		public CustomerServiceInfo[] newArray(int size) {
			return new CustomerServiceInfo[size];
		}
	};
}
