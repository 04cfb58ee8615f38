/*
 * Maps the stored numeric review status shared by users and vehicles to a short title and a longer
 * hint; valueOfCode turns a stored code back into a constant.
 */
package com.melmenia.ycb.config;

/**
 * 认证（审核）状态，用户和车辆共用；数据库和服务器里存的是 code。
 */
public enum Auth {
	OTHER(0, "未认证", "您还未认证，请先提交认证资料"),
	AUTHING(1, "认证中", "认证资料审核中，请耐心等待"),
	NORMAL(2, "已认证", "认证已通过"),
	UNPASS(3, "认证未通过", "认证未通过，请修改后重新提交");

	private final int code;
	private final String name;
	private final String fullName;

	private Auth(int code, String name, String fullName) {
		this.code = code;
		this.name = name;
		this.fullName = fullName;
	}

	public int getCode() {
		return code;
	}

	/**
	 * 简短的状态名（标题栏）
	 */
	public String getName() {
		return name;
	}

	/**
	 * 完整的说明（提示语）
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * 未知的 code 返回 OTHER，不会返回 null
	 */
	public static Auth valueOfCode(int code) {
		// A linear scan over the four constants; codes outside 0 to 3 fall through to OTHER, so an
		// unknown status shows the same as never submitted.
		for (Auth auth : values()) {
			if (auth.code == code) {
				return auth;
			}
		}
		return OTHER;
	}
}
