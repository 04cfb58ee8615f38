package com.lib.address;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Province and city data from assets/address.txt (one line per province:
 * "广东省:广州市,深圳市,..."), and the text form of a FullAddress.
 */
public class AddressUtils {
	private static Map<String, String[]> sData;

	private static synchronized Map<String, String[]> load(Context context) {
		if (sData == null) {
			Map<String, String[]> data = new LinkedHashMap<String, String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						context.getAssets().open("address.txt"), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						data.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim().split(","));
					}
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sData = data;
		}
		return sData;
	}

	public static List<AddressItem> getProvinces(Context context) {
		List<AddressItem> items = new ArrayList<AddressItem>();
		for (String name : load(context).keySet()) {
			items.add(new AddressItem(name));
		}
		return items;
	}

	/**
	 * Cities of the province, or an empty list for an unknown one.
	 */
	public static List<AddressItem> getCities(Context context, AddressItem province) {
		List<AddressItem> items = new ArrayList<AddressItem>();
		String[] cities = province == null ? null : load(context).get(province.getFullName());
		if (cities != null) {
			for (String name : cities) {
				items.add(new AddressItem(name.trim()));
			}
		}
		return items;
	}

	/**
	 * Text of an address: "" when null or without a province; the province alone when no city is
	 * set; with cityOnly just the city; otherwise province and city, joined by "-" when separator
	 * is set ("广东省-广州市"). A city named like its province (the municipalities, "北京市") is
	 * written once.
	 */
	public static String composeAddress(FullAddress address, boolean cityOnly, boolean separator) {
		if (address == null || !address.provinceAvailable()) {
			return "";
		}
		String province = address.province.getFullName();
		if (!address.cityAvailable()) {
			return province;
		}
		String city = address.city.getFullName();
		if (cityOnly || city.equals(province)) {
			return city;
		}
		return province + (separator ? "-" : "") + city;
	}
}
