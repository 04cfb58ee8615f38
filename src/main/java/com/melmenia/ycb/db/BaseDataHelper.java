/*
 * Reads and writes the last chosen province and city in their own SharedPreferences file, storing
 * only full names and rebuilding FullAddress objects from them on read.
 */
package com.melmenia.ycb.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lib.address.AddressItem;
import com.lib.address.FullAddress;
import com.melmenia.ycb.config.IBaseDataConstant;

/**
 * 库的本地数据：上次选择或定位到的地址（省、市的全称）。
 */
public class BaseDataHelper implements IBaseDataConstant {
	private final SharedPreferences mShared;

	private BaseDataHelper(Context context) {
		mShared = context.getSharedPreferences(BASE_DATA, Context.MODE_PRIVATE);
	}

	/**
	 * 很轻，每次新建（SharedPreferences 由 Context 缓存）
	 */
	public static BaseDataHelper get(Context context) {
		return new BaseDataHelper(context);
	}

	/**
	 * 没有保存过省份时返回 null
	 */
	public FullAddress getLastAddress() {
		String province = mShared.getString(KEY_PROVINCE, null);
		if (province == null) {
			return null;
		}
		String city = mShared.getString(KEY_CITY, null);
		// A saved province without a city comes back as a FullAddress whose city is null.
		return new FullAddress(new AddressItem(province), city == null ? null : new AddressItem(city));
	}

	/**
	 * 只保存已选的部分；没有省份（如“不限”）时清除
	 */
	public void saveLastAddress(FullAddress address) {
		SharedPreferences.Editor editor = mShared.edit();
		if (address != null && address.provinceAvailable()) {
			editor.putString(KEY_PROVINCE, address.province.getFullName());
			// Passing null to putString removes the key, so an earlier city does not linger when
			// only a province is chosen.
			editor.putString(KEY_CITY, address.cityAvailable() ? address.city.getFullName() : null);
		} else {
			editor.remove(KEY_PROVINCE).remove(KEY_CITY);
		}
		// commit writes synchronously, so a read right afterwards sees the new values.
		editor.commit();
	}
}
