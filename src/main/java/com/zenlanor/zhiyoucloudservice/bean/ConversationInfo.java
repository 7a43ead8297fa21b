/*
 * Holds one conversation between a visitor and an agent: identity, timing, ownership, transfer and
 * evaluation state, unread counts, flags and the most recent message. Every instance field has a
 * plain getter and setter with no checks, so callers can set any combination, such as an ended
 * status with a zero endTime. Status is compared against the lowercase constants CHATTING, ENDED
 * and WAITING declared near the end of the class. Because it is Serializable, its IssueTag and
 * IMMsgBodyContent fields must hold serializable objects or null. toString writes out every field.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;

public class ConversationInfo implements Serializable {

	/**
	 * Kept as a String here, while AgentInfo, CustomerService and CompanyInfo use a long _id.
	 */
	private String _id;
	private String sessionId;
	private String token;
	private String visitorMd5;
	private String visitorName;
	private String visitorNo;
	/**
	 * createTime, updatedTime, endTime and expiredTime are plain longs. The class enforces no
	 * order between them and leaves each at 0 until it is set.
	 */
	private long createTime;// 会话创建
	private long updatedTime;// 会话最后交流的时间，包括消息收发和各种状态、校验以及消息中心的刷新
	private long endTime;// 会话结束时间
	private long expiredTime;// 会话过期时间
	private long userId;// 客服在客服系统里的ID
	private String userNickName;// 客服在客服系统里的昵称
	private String userLoginName;// 客服在客服系统里的登录名
	/**
	 * Compare with equals against the constants at the end of the class. They are lowercase, so a
	 * value written as "CHATTING" in uppercase would not match.
	 */
	private String status;// CHATTING,//会话状态
	private String sessionTerminationType;// CONNECT_FAILED
	/**
	 * A free String with no constant set here, unlike status. toString prints it in quotes.
	 */
	private String transferStatus;// TRANSFERING,//是否在转接过程中
	private long entranceId;// 咨询入口ID
	private String pushId;
	private String ipAddress;
	private int vipLevel;// 咨询等级
	/**
	 * teamId and companyId default to 0 when never set.
	 */
	private long teamId;// 接待组ID
	private long companyId;// 企业ID
	/**
	 * Must be serializable or null, since it is serialized with this object. toString prints it
	 * through its own toString.
	 */
	private IssueTag issueTag;// 问题反馈
	private int version;
	private String productName;
	private long productId;
	/**
	 * The field accepts any int; only 0 and 1 carry the meaning given in the note.
	 */
	private int evaluate;// 是否可评价,0不可评价，1可评价
	/**
	 * chattingTime and currentChattingTime are independent longs. Neither is computed here from
	 * createTime, updatedTime or endTime.
	 */
	private long chattingTime;// 会话持续时间
	private long currentChattingTime;
	/**
	 * plat and os are ints whose codes are not defined in this class; CallNumber carries the same
	 * pair.
	 */
	private int plat;
	private int os;
	private String visitorAccount;// 访问者账号
	private String imSessionTag;// 即时消息SessionTag
	/**
	 * Stored independently of the two unread counts, and nothing here keeps them consistent.
	 */
	private long totalMsg;// 会话消息总数
	/**
	 * The unread counts are longs here but ints in CallNumber, so moving a value from here into
	 * CallNumber narrows it.
	 */
	private long userUnReadCount;// 客服未读消息数
	private long visitorUnReadCount;// 访问者未读消息数
	private boolean visitorHasWorkOrderTask;// 访问者是否有工单需求
	private boolean visitorHasEvaluationTask;// 访问者是否有会话评价需求
	private String sessionNo;
	/**
	 * A free-form String that is carried and printed as is; the class does not parse it.
	 */
	private String extendsInfo;
	private boolean evaluated;// 会话是否被评价当且仅当发起评价有一个成功之后(参与者为当前会话的客服的评价)
	private boolean visitorTaged;// 被标记访问者标签，包括客服标记和系统自动标记（如超连续超长，超过1000句话自动添加超长会话标签）
	private boolean invalidSession;// 是否无效会话
	/**
	 * The field itself is named isNew, so its getter is isNew() and its setter is setNew(boolean).
	 */
	private boolean isNew;// 是否新会话，目前用于计算会话是否可以被客服主动发起
	private boolean missSession;// 是否未接会话
	private boolean issueTaged;// 是否已某种方式给出反馈，目前用于界定/未接会话
	private boolean involved;// 会话是否被参与过，包括客服查看、星标、接待也包括实质发言
	/**
	 * origin and transfered are stored independently. The setters do not enforce that only an
	 * origin session can be transferred.
	 */
	private boolean origin;// 是否原会话，目前指被旧客服首接或从排队中拉起的会话。
	private boolean transfered;// 只有原会话才可以被转接，只有原会话转接成功后的会话才属于转入
	/**
	 * Like issueTag, it must be serializable or null, and it is the last value printed by
	 * toString.
	 */
	private IMMsgBodyContent recentMsgContent;

	public String get_id() {
		return _id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getToken() {
		return token;
	}

	public String getVisitorMd5() {
		return visitorMd5;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public String getVisitorNo() {
		return visitorNo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public long getUserId() {
		return userId;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserLoginName() {
		return userLoginName;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionTerminationType() {
		return sessionTerminationType;
	}

	public String getTransferStatus() {
		return transferStatus;
	}

	public long getEntranceId() {
		return entranceId;
	}

	public String getPushId() {
		return pushId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public long getTeamId() {
		return teamId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public IssueTag getIssueTag() {
		return issueTag;
	}

	public int getVersion() {
		return version;
	}

	public String getProductName() {
		return productName;
	}

	public long getProductId() {
		return productId;
	}

	public int getEvaluate() {
		return evaluate;
	}

	public long getChattingTime() {
		return chattingTime;
	}

	public long getCurrentChattingTime() {
		return currentChattingTime;
	}

	public int getPlat() {
		return plat;
	}

	public int getOs() {
		return os;
	}

	public String getVisitorAccount() {
		return visitorAccount;
	}

	public String getImSessionTag() {
		return imSessionTag;
	}

	public long getTotalMsg() {
		return totalMsg;
	}

	public long getUserUnReadCount() {
		return userUnReadCount;
	}

	public long getVisitorUnReadCount() {
		return visitorUnReadCount;
	}

	public boolean isVisitorHasWorkOrderTask() {
		return visitorHasWorkOrderTask;
	}

	public boolean isVisitorHasEvaluationTask() {
		return visitorHasEvaluationTask;
	}

	public String getSessionNo() {
		return sessionNo;
	}

	public String getExtendsInfo() {
		return extendsInfo;
	}

	public boolean isEvaluated() {
		return evaluated;
	}

	public boolean isVisitorTaged() {
		return visitorTaged;
	}

	public boolean isInvalidSession() {
		return invalidSession;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isMissSession() {
		return missSession;
	}

	/**
	 * Named issueTaged() rather than isIssueTaged(), so callers must use this exact name.
	 * setIssueTaged is its setter.
	 */
	public boolean issueTaged() {
		return issueTaged;
	}

	public boolean isInvolved() {
		return involved;
	}

	public boolean isOrigin() {
		return origin;
	}

	public boolean isTransfered() {
		return transfered;
	}



	public void set_id(String _id) {
		this._id = _id;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setVisitorMd5(String visitorMd5) {
		this.visitorMd5 = visitorMd5;
	}

	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}

	public void setVisitorNo(String visitorNo) {
		this.visitorNo = visitorNo;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSessionTerminationType(String sessionTerminationType) {
		this.sessionTerminationType = sessionTerminationType;
	}

	public void setTransferStatus(String transferStatus) {
		this.transferStatus = transferStatus;
	}

	public void setEntranceId(long entranceId) {
		this.entranceId = entranceId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setIssueTag(IssueTag issueTag) {
		this.issueTag = issueTag;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setEvaluate(int evaluate) {
		this.evaluate = evaluate;
	}

	public void setChattingTime(long chattingTime) {
		this.chattingTime = chattingTime;
	}

	public void setCurrentChattingTime(long currentChattingTime) {
		this.currentChattingTime = currentChattingTime;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public void setVisitorAccount(String visitorAccount) {
		this.visitorAccount = visitorAccount;
	}

	public void setImSessionTag(String imSessionTag) {
		this.imSessionTag = imSessionTag;
	}

	public void setTotalMsg(long totalMsg) {
		this.totalMsg = totalMsg;
	}

	public void setUserUnReadCount(long userUnReadCount) {
		this.userUnReadCount = userUnReadCount;
	}

	public void setVisitorUnReadCount(long visitorUnReadCount) {
		this.visitorUnReadCount = visitorUnReadCount;
	}

	public void setVisitorHasWorkOrderTask(boolean visitorHasWorkOrderTask) {
		this.visitorHasWorkOrderTask = visitorHasWorkOrderTask;
	}

	public void setVisitorHasEvaluationTask(boolean visitorHasEvaluationTask) {
		this.visitorHasEvaluationTask = visitorHasEvaluationTask;
	}

	public void setSessionNo(String sessionNo) {
		this.sessionNo = sessionNo;
	}

	public void setExtendsInfo(String extendsInfo) {
		this.extendsInfo = extendsInfo;
	}

	public void setEvaluated(boolean evaluated) {
		this.evaluated = evaluated;
	}

	public void setVisitorTaged(boolean visitorTaged) {
		this.visitorTaged = visitorTaged;
	}

	public void setInvalidSession(boolean invalidSession) {
		this.invalidSession = invalidSession;
	}

	/**
	 * Writes the isNew field. The parameter is called aNew because new is a Java keyword.
	 */
	public void setNew(boolean aNew) {
		isNew = aNew;
	}

	public void setMissSession(boolean missSession) {
		this.missSession = missSession;
	}

	public void setIssueTaged(boolean issueTaged) {
		this.issueTaged = issueTaged;
	}

	public void setInvolved(boolean involved) {
		this.involved = involved;
	}

	public void setOrigin(boolean origin) {
		this.origin = origin;
	}

	public void setTransfered(boolean transfered) {
		this.transfered = transfered;
	}

	public IMMsgBodyContent getRecentMsgContent() {
		return recentMsgContent;
	}

	public void setRecentMsgContent(IMMsgBodyContent recentMsgContent) {
		this.recentMsgContent = recentMsgContent;
	}

	/**
	 * Status values in lowercase. CHATTING.equals(status) is null-safe when status has never been
	 * set, while status.equals(CHATTING) would throw in that case.
	 */
	public static final String CHATTING = "chatting";
	public static final String ENDED = "ended";
	public static final String WAITING = "waiting";

	/**
	 * These static getters return the same string instances as the constants.
	 */
	public static String getCHATTING() {
		return CHATTING;
	}

	public static String getENDED() {
		return ENDED;
	}

	public static String getWAITING() {
		return WAITING;
	}

	@Override
	public String toString() {
		// Builds a single line with every instance field, with strings wrapped in single quotes. A
		// null visitorName prints as visitorName='null'. issueTag and recentMsgContent print
		// through their own toString, or as null.
		return "ConversationInfo{" + "_id='" + _id + '\'' + ", sessionId='"
				+ sessionId + '\'' + ", token='" + token + '\''
				+ ", visitorMd5='" + visitorMd5 + '\'' + ", visitorName='"
				+ visitorName + '\'' + ", visitorNo='" + visitorNo + '\''
				+ ", createTime=" + createTime + ", updatedTime=" + updatedTime
				+ ", endTime=" + endTime + ", expiredTime=" + expiredTime
				+ ", userId=" + userId + ", userNickName='" + userNickName
				+ '\'' + ", userLoginName='" + userLoginName + '\''
				+ ", status='" + status + '\'' + ", sessionTerminationType='"
				+ sessionTerminationType + '\'' + ", transferStatus='"
				+ transferStatus + '\'' + ", entranceId=" + entranceId
				+ ", pushId='" + pushId + '\'' + ", ipAddress='" + ipAddress
				+ '\'' + ", vipLevel=" + vipLevel + ", teamId=" + teamId
				+ ", companyId=" + companyId + ", issueTag=" + issueTag
				+ ", version=" + version + ", productName='" + productName
				+ '\'' + ", productId=" + productId + ", evaluate=" + evaluate
				+ ", chattingTime=" + chattingTime + ", currentChattingTime="
				+ currentChattingTime + ", plat=" + plat + ", os=" + os
				+ ", visitorAccount='" + visitorAccount + '\''
				+ ", imSessionTag='" + imSessionTag + '\'' + ", totalMsg="
				+ totalMsg + ", userUnReadCount=" + userUnReadCount
				+ ", visitorUnReadCount=" + visitorUnReadCount
				+ ", visitorHasWorkOrderTask=" + visitorHasWorkOrderTask
				+ ", visitorHasEvaluationTask=" + visitorHasEvaluationTask
				+ ", sessionNo='" + sessionNo + '\'' + ", extendsInfo='"
				+ extendsInfo + '\'' + ", evaluated=" + evaluated
				+ ", visitorTaged=" + visitorTaged + ", invalidSession="
				+ invalidSession + ", isNew=" + isNew + ", missSession="
				+ missSession + ", issueTaged=" + issueTaged + ", involved="
				+ involved + ", origin=" + origin + ", transfered="
				+ transfered + ", recentMsgContent=" + recentMsgContent + '}';
	}
}
