package com.lib.address;

/**
 * One province or city, named by its full name (e.g. "广东省", "广州市").
 */
public class AddressItem {
	private String fullName;

	public AddressItem(String fullName) {
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}
}
