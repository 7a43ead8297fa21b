/*
 * Describes one agent account: login and real names, nickname, role, status, maximum visitors,
 * mobile number, id and a call-center authority code. It is passed between Android components as a
 * Parcelable. writeToParcel writes the ten fields in a fixed order and CREATOR reads them back in
 * that same order. A field added to one side must be added at the same position, with the same
 * Parcel type, on the other.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AgentInfo implements Parcelable {

	private String loginName;// 登录名
	private String realName;// 真实名
	private int status;// 客服状态
	private int maxVisitors;// 最大接待数
	private int roleId;// 角色id
	private String roleName;// 角色名
	private String nickName;// 昵称
	private String regMobile;// 手机号码
	private long _id;
	/**
	 * An int here, while CallStatus keeps callcenterAuthority as a boolean. It travels with
	 * writeInt/readInt as the last value in the parcel.
	 */
	private int callcenterAuthority;

	public String getLoginName() {
		return loginName;
	}

	public String getRealName() {
		return realName;
	}

	public int getStatus() {
		return status;
	}

	public int getMaxVisitors() {
		return maxVisitors;
	}

	public int getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRegMobile() {
		return regMobile;
	}

	public long get_id() {
		return _id;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMaxVisitors(int maxVisitors) {
		this.maxVisitors = maxVisitors;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setRegMobile(String regMobile) {
		this.regMobile = regMobile;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public int getCallcenterAuthority() {
		return callcenterAuthority;
	}

	public void setCallcenterAuthority(int callcenterAuthority) {
		this.callcenterAuthority = callcenterAuthority;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.loginName);
		dest.writeString(this.realName);
		dest.writeInt(this.status);
		dest.writeInt(this.maxVisitors);
		dest.writeInt(this.roleId);
		dest.writeString(this.roleName);
		dest.writeString(this.nickName);
		dest.writeString(this.regMobile);
		dest.writeLong(this._id);
		dest.writeInt(this.callcenterAuthority);
	}

	public static final Parcelable.Creator<AgentInfo> CREATOR = new Parcelable.Creator<AgentInfo>() {
		public AgentInfo createFromParcel(Parcel source) {
			// Fills the private fields directly instead of through setters; the nested CREATOR has
			// access to them.
			AgentInfo info = new AgentInfo();
			info.loginName = source.readString();
			info.realName = source.readString();
			info.status = source.readInt();
			info.maxVisitors = source.readInt();
			info.roleId = source.readInt();
			info.roleName = source.readString();
			info.nickName = source.readString();
			info.regMobile = source.readString();
			info._id = source.readLong();
			info.callcenterAuthority = source.readInt();
			return info;
		}

		public AgentInfo[] newArray(int size) {
			return new AgentInfo[size];
		}
	};
}
