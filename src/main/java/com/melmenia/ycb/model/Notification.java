/*
 * Mutable holder for one message-center entry, filled from server JSON by field name, with a
 * getter and setter for every field. type and status are plain ints whose codes are listed on the
 * fields; status codes 2 and 3 apply only to invitations.
 */
package com.melmenia.ycb.model;

/**
 * 消息中心的一条消息，字段名即服务器 JSON 的名字。
 */
public class Notification {

	/**
	 * 全局唯一的正整数，也是本地通知的 id
	 */
	private int id;
	/**
	 * 0 普通通知、1 重要通知、2 订单、3 货源、4 公司邀请、5 云币收入、6 云币支出
	 */
	private int type;
	/**
	 * 0 未读、1 已读；邀请另有 2 同意、3 拒绝
	 */
	private int status;
	private String msgId;
	/**
	 * 接收者
	 */
	private String userId;
	/**
	 * Kept as the server's string; nothing here parses it.
	 */
	private String createTime;
	/**
	 * 发送者
	 */
	private String sendUser;
	private String title;
	private String content;
	/**
	 * 业务 id，订单消息里是订单状态
	 */
	private String busId;

	/**
	 * Also used as the local notification id, so it must stay unique and positive as the field
	 * says.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Setting 1 marks the message read; for invitations 2 and 3 record the answer.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSendUser() {
		return sendUser;
	}

	public void setSendUser(String sendUser) {
		this.sendUser = sendUser;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

}
