/*
 * Mutable profile record for a shipper or a driver, filled from server JSON by field name.
 * UserInfoHelper edits it in place through the setters for head, address, detailAddress,
 * phoneNumberSecond and email after each successful save, then redraws from it. type and
 * auditState are plain int codes whose meanings are listed on the fields.
 */
package com.melmenia.ycb.model;

/**
 * 用户资料（货主或司机），字段名即服务器 JSON 的名字。Driver 在此之上加车辆和证件图片。
 */
public class User {

	private String userId;
	/**
	 * 用户类型：货主 0 个人、1 公司；司机 3 个人、4 公司
	 */
	private int type;
	/**
	 * 信用（评分条进度）
	 */
	private int credit;
	/**
	 * 认证状态，Auth 的 code
	 */
	private int auditState;
	private String phoneNumber;
	/**
	 * 第二联系电话
	 */
	private String phoneNumberSecond;
	private String email;
	private String name;
	/**
	 * 身份证号
	 */
	private String idcard;
	/**
	 * 身份证照片
	 */
	private String idcardImg;
	/**
	 * Region text. UserInfoHelper stores it as the province full name, optionally followed by a
	 * space and the city full name.
	 */
	private String address;
	/**
	 * Free text, trimmed and checked only for being non-empty before it is saved.
	 */
	private String detailAddress;
	/**
	 * 头像地址
	 */
	private String head;
	/**
	 * 成交单数
	 */
	private int orderCount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getAuditState() {
		return auditState;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumberSecond() {
		return phoneNumberSecond;
	}

	public void setPhoneNumberSecond(String phoneNumberSecond) {
		this.phoneNumberSecond = phoneNumberSecond;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIdcardImg() {
		return idcardImg;
	}

	public void setIdcardImg(String idcardImg) {
		this.idcardImg = idcardImg;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Set after the server accepts a change, so it mirrors what was sent.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

	public String getHead() {
		return head;
	}

	/**
	 * Receives the uploaded image URL after a successful avatar save.
	 */
	public void setHead(String head) {
		this.head = head;
	}

	/**
	 * No setter exists, so nothing in this class changes it after it is filled.
	 */
	public int getOrderCount() {
		return orderCount;
	}

}
