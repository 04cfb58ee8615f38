/*
 * Names two SharedPreferences files and their keys: the login file holds token, user id, device
 * UUID and invite text, and the other holds the last province and city.
 */
package com.melmenia.ycb.config;

/**
 * 本地存储（SharedPreferences）的文件名和键。
 */
public interface IBaseDataConstant {
	/**
	 * 登录信息，和 SharedUtil 的用户类型同一个文件
	 */
	public static final String LOGIN_SHARED = "login_shared";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_UUID = "uuid";
	public static final String KEY_INVITE = "invite";
	/**
	 * 上次选择或定位到的地址
	 */
	public static final String BASE_DATA = "base_data";
	public static final String KEY_PROVINCE = "province";
	public static final String KEY_CITY = "city";
}
