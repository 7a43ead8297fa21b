/*
 * Reports a company's call-center status: whether it has call-center authority, its seat count and
 * its used seats. It has getters but no setters, so it is filled by deserialization or reflection.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class CallStatus implements Serializable {

	private long comId;
	private boolean callcenterAuthority;
	private int callcenterSeat;
	private int usedSeat;

	public long getComId() {
		return comId;
	}

	public boolean isCallcenterAuthority() {
		return callcenterAuthority;
	}

	public int getCallcenterSeat() {
		return callcenterSeat;
	}

	public int getUsedSeat() {
		return usedSeat;
	}

	@Override
	public String toString() {
		return "CallStatus{" + "comId=" + comId + ", callcenterAuthority="
				+ callcenterAuthority + ", callcenterSeat=" + callcenterSeat
				+ ", usedSeat=" + usedSeat + '}';
	}
}
