/*
 * Pairs each status code the client handles with the message shown for it; valueOfCode turns an
 * integer from a response into that pair.
 */
package com.melmenia.ycb.config;

/**
 * 服务器返回的状态码；NETWORK_ERROR 只由客户端产生。getName() 是给用户看的提示。
 */
public enum NetCode {
	SUCCESS(1, "操作成功"),
	NETWORK_ERROR(-1, "网络连接失败，请检查网络"),
	N2(2, "参数错误"),
	N3(3, "登录已过期，请重新登录"),
	N4(4, "手机号或密码错误"),
	N5(5, "数据不存在"),
	N6(6, "无权进行此操作"),
	N7(7, "当前状态不能进行此操作"),
	N8(8, "验证码错误"),
	N9(9, "您还未通过认证"),
	N10(10, "云币数量不符合使用规则"),
	N11(11, "该手机号已注册"),
	N22(22, "已确认收货"),
	N32(32, "发现新版本"),
	N34(34, "有新的消息"),
	N36(36, "请上传位置"),
	N49(49, "该货源已不能下单"),
	UNKNOWN(0, "未知错误");

	private final int code;
	private final String name;

	private NetCode(int code, String name) {
		this.code = code;
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * 未知的 code 返回 UNKNOWN，不会返回 null
	 */
	public static NetCode valueOfCode(int code) {
		// Scans in declaration order; the codes are unique, so order does not change the result,
		// and anything unlisted, like 12, yields UNKNOWN.
		for (NetCode netCode : values()) {
			if (netCode.code == code) {
				return netCode;
			}
		}
		return UNKNOWN;
	}
}
