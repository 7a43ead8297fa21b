/*
 * Holds one chat message: ids, sender and recipient, status, timestamps, a list of content parts
 * and operation fields, exposed through read-only getters. Because it is Serializable, every
 * object reachable from it must be serializable, including each ChatMessageContent in contents and
 * the List itself. Otherwise writing it throws NotSerializableException.
 */
package com.zenlanor.zhiyoucloudservice.bean;

import java.io.Serializable;
import java.util.List;

public class ChatMessage implements Serializable {

	private String _id;

	private String applicationType;// USERCHAT
	private long seq;
	private String msgId;
	private String sessionId;
	private String sendFrom;
	private String sentTo;
	private String fromName;
	private String toName;
	private String visitorMd5Code;
	private String data;
	private String type;// USERCHAT_CHAT
	private int status;
	private long createdAt;
	private long updatedAt;
	/**
	 * Each element's msgContent must also be serializable. A null list is allowed and is returned
	 * as is by getContents.
	 */
	private List<ChatMessageContent> contents;// 消息内容
	/**
	 * Exposed as isGroup. Group and chat are independent flags, and no code here ties them
	 * together.
	 */
	private boolean group;
	private boolean chat;
	private int operationType;
	private int operationInitiator;// 操作消息类型 0系统消息 1客服消息 2用户消息
	private long companyId;
	private int msgOwnerType;// 消息创建者类型

	public String get_id() {
		return _id;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public long getSeq() {
		return seq;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSendFrom() {
		return sendFrom;
	}

	public String getSentTo() {
		return sentTo;
	}

	public String getFromName() {
		return fromName;
	}

	public String getToName() {
		return toName;
	}

	public String getVisitorMd5Code() {
		return visitorMd5Code;
	}

	public String getData() {
		return data;
	}

	public String getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public List<ChatMessageContent> getContents() {
		return contents;
	}

	public int getOperationType() {
		return operationType;
	}

	public int getOperationInitiator() {
		return operationInitiator;
	}

	public long getCompanyId() {
		return companyId;
	}

	public int getMsgOwnerType() {
		return msgOwnerType;
	}

	public boolean isGroup() {
		return group;
	}

	public boolean isChat() {
		return chat;
	}
}
