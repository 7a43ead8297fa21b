/*
 * Describes one agent in a reception group by id, login name and nickname, and moves it between
 * Android components as a Parcelable. writeToParcel sends the id first and then the two names, and
 * CREATOR reads them back in exactly that order. This order differs from AgentInfo, so the two
 * parcel formats are not interchangeable.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerService implements Parcelable {
	private long _id;
	private String loginName; // 登录名
	private String nickName; // 昵称

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this._id);
		dest.writeString(this.loginName);
		dest.writeString(this.nickName);
	}

	public static final Parcelable.Creator<CustomerService> CREATOR = new Parcelable.Creator<CustomerService>() {
		public CustomerService createFromParcel(Parcel source) {
			CustomerService service = new CustomerService();
			service._id = source.readLong();
			service.loginName = source.readString();
			service.nickName = source.readString();
			return service;
		}

		public CustomerService[] newArray(int size) {
			return new CustomerService[size];
		}
	};
}
