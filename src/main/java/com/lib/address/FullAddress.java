package com.lib.address;

/**
 * A chosen address: a province and, inside it, a city. Either may be unset (null), which means
 * "unlimited".
 */
public class FullAddress {
	public AddressItem province;
	public AddressItem city;

	public FullAddress() {
	}

	public FullAddress(AddressItem province, AddressItem city) {
		this.province = province;
		this.city = city;
	}

	public boolean provinceAvailable() {
		return available(province);
	}

	public boolean cityAvailable() {
		return available(city);
	}

	private static boolean available(AddressItem item) {
		return item != null && item.getFullName() != null && item.getFullName().length() > 0;
	}
}
