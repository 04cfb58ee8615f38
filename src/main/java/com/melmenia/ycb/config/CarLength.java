/*
 * Lists the selectable truck lengths in ascending order; valueOfCode relies on that order to
 * bucket any length into a listed one, and valueOfName matches the display text exactly.
 */
package com.melmenia.ycb.config;

/**
 * 车长档位，code 单位为米。L0 = 0 为不限/未选择。
 */
public enum CarLength {
	L0(0f, "不限"),
	L4_2(4.2f, "4.2米"),
	L5_2(5.2f, "5.2米"),
	L6_8(6.8f, "6.8米"),
	L7_6(7.6f, "7.6米"),
	L8_7(8.7f, "8.7米"),
	L9_6(9.6f, "9.6米"),
	L13(13f, "13米"),
	L17_5(17.5f, "17.5米");

	private final float code;
	private final String name;

	private CarLength(float code, String name) {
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
	 * 把任意长度归到档位：不大于 0 为 L0，否则取不小于它的最小档，超出最大档取最大档
	 */
	public static CarLength valueOfCode(float code) {
		CarLength[] lengths = values();
		if (code <= 0) {
			return L0;
		}
		for (CarLength length : lengths) {
			// L0 is skipped so only real lengths match; the 0.001 slack lets a stored 5.1999 still
			// count as L5_2, 5.0 also gives L5_2, and anything above 17.5, like 20, falls through
			// to the last constant.
			if (length != L0 && length.code >= code - 0.001f) {
				return length;
			}
		}
		return lengths[lengths.length - 1];
	}

	/**
	 * 未知的名字返回 L0，不会返回 null
	 */
	public static CarLength valueOfName(String name) {
		for (CarLength length : values()) {
			if (length.name.equals(name)) {
				return length;
			}
		}
		return L0;
	}
}
