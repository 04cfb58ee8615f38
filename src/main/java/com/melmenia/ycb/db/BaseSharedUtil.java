/*
 * Static helpers over one SharedPreferences file; each call looks the file up again, and a null
 * context falls back to the context stored by LocalStorage.init, which must have run first.
 */
package com.melmenia.ycb.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.melmenia.ycb.config.IBaseDataConstant;

import java.util.UUID;

/**
 * 登录信息（token、userId）、设备 UUID 和邀请文案，存在 SharedPreferences 里。传 null 即清除。
 */
public class BaseSharedUtil implements IBaseDataConstant {

	/**
	 * context 为 null 时用应用的 Context
	 */
	private static SharedPreferences getShared(Context context) {
		// With a null context and LocalStorage not yet initialised, this is still null and the
		// next line throws.
		if (context == null) {
			context = LocalStorage.getContext();
		}
		return context.getSharedPreferences(LOGIN_SHARED, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return getShared(context).getString(KEY_TOKEN, null);
	}

	public static void saveToken(Context context, String token) {
		// commit is synchronous, and a null token removes the key.
		getShared(context).edit().putString(KEY_TOKEN, token).commit();
	}

	public static String getUserId(Context context) {
		return getShared(context).getString(KEY_USER_ID, null);
	}

	public static void saveUserId(Context context, String userId) {
		getShared(context).edit().putString(KEY_USER_ID, userId).commit();
	}

	/**
	 * 本机的 UUID，第一次取时生成并保存
	 */
	public static synchronized String getUUID(Context context) {
		// The method is synchronized, so two threads asking at once cannot each create and store a
		// different UUID; once stored it stays, because clear does not remove it.
		SharedPreferences shared = getShared(context);
		String uuid = shared.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			shared.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	public static String getInvite(Context context) {
		return getShared(context).getString(KEY_INVITE, null);
	}

	public static void saveInvite(Context context, String invite) {
		getShared(context).edit().putString(KEY_INVITE, invite).commit();
	}

	/**
	 * 清除登录信息（token 和 userId）
	 */
	public static void clear(Context context) {
		// Only the session keys are removed; the device UUID and invite text stay.
		getShared(context).edit().remove(KEY_TOKEN).remove(KEY_USER_ID).commit();
	}
}
