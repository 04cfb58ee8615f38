/*
 * Maps truck body type codes and display names in both directions; both lookups fall back to OTHER
 * rather than null.
 */
package com.melmenia.ycb.config;

/**
 * 车型。-1 为不限（也是“未设置”），0 为未选择，归到 OTHER。
 */
public enum CarType {
	UNLIMITED(-1, "不限"),
	OTHER(0, "其他"),
	FLAT(1, "平板"),
	HIGH_RAIL(2, "高栏"),
	VAN(3, "厢式"),
	CONTAINER(4, "集装箱"),
	REFRIGERATED(5, "冷藏"),
	DANGEROUS(6, "危险品"),
	DUMP(7, "自卸"),
	TANK(8, "罐式");

	private final int code;
	private final String name;

	private CarType(int code, String name) {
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
	 * 未知的 code 返回 OTHER，不会返回 null
	 */
	public static CarType valueOfCode(int code) {
		// Example: -1 gives UNLIMITED, while 0 and any unlisted value such as 12 give OTHER, so a
		// bad code looks the same as OTHER.
		for (CarType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return OTHER;
	}

	/**
	 * 未知的名字返回 OTHER，不会返回 null
	 */
	public static CarType valueOfName(String name) {
		for (CarType type : values()) {
			if (type.name.equals(name)) {
				return type;
			}
		}
		return OTHER;
	}
}
