/*
 * Lists the truck load classes in ascending tons; valueOfCode depends on that order to round a
 * tonnage up to the next class, and valueOfName matches the display text exactly.
 */
package com.melmenia.ycb.config;

/**
 * 载重档位，code 单位为吨。T0 = 0 为不限/未选择。
 */
public enum CarTonnage {
	T0(0f, "不限"),
	T2(2f, "2吨"),
	T5(5f, "5吨"),
	T8(8f, "8吨"),
	T10(10f, "10吨"),
	T15(15f, "15吨"),
	T20(20f, "20吨"),
	T30(30f, "30吨"),
	T40(40f, "40吨");

	private final float code;
	private final String name;

	private CarTonnage(float code, String name) {
		this.code = code;
		this.name = name;
	}

	public float getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/**
	 * 把任意载重归到档位：不大于 0 为 T0，否则取不小于它的最小档，超出最大档取最大档
	 */
	public static CarTonnage valueOfCode(float code) {
		CarTonnage[] tons = values();
		if (code <= 0) {
			return T0;
		}
		for (CarTonnage ton : tons) {
			// Example: 12 gives T15, 1.9995 gives T2 because of the 0.001 slack, and 50 passes
			// every class and ends at T40.
			if (ton != T0 && ton.code >= code - 0.001f) {
				return ton;
			}
		}
		return tons[tons.length - 1];
	}

	/**
	 * 未知的名字返回 T0，不会返回 null
	 */
	public static CarTonnage valueOfName(String name) {
		for (CarTonnage ton : values()) {
			if (ton.name.equals(name)) {
				return ton;
			}
		}
		return T0;
	}
}
