/*
 * Read-only holder for an inviting company's name, avatar address and phone; it has getters only.
 */
package com.melmenia.ycb.car.model;

/**
 * 邀请司机加入的公司，字段名即服务器 JSON 的名字。
 */
public class Company {

	/**
	 * 公司名称
	 */
	private String name;
	/**
	 * 公司头像地址
	 */
	private String head;
	/**
	 * 联系电话
	 */
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public String getHead() {
		return head;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

}
