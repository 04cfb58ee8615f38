/*
 * Builds server URLs on top of BaseHttpUtil through a single shared instance. The holder class
 * Factory creates that instance on the first getInstance call, and get() returns the same object
 * typed as the base class. Each method appends a fixed path to getHost(). getInviteUrl and
 * getCompanyUrl also add token and userId read from BaseSharedUtil, plus their own arguments, as
 * query parameters.
 */
package com.melmenia.ycb.car.util;

import android.content.Context;

import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.net.BaseHttpUtil;

public class HttpUtil extends BaseHttpUtil {
	public static BaseHttpUtil get() {
		return getInstance();
	}

	private HttpUtil() {
	}

	private static class Factory {
		/**
		 * Initialized when Factory is first loaded, so the JVM's class initialization guarantees
		 * one instance even with concurrent first calls.
		 */
		private final static HttpUtil instance = new HttpUtil();
	}

	public static HttpUtil getInstance() {
		return Factory.instance;
	}

	public String getInviteUrl(Context context, String id, int state) {
		StringBuilder stringBuilder = new StringBuilder();
		// With id "7" and state 1, the result is
		// host/mobile/app/accept.m?token=…&userId=…&id=7&state=1. Values are appended exactly as
		// given.
		stringBuilder.append(getHost()).append("/mobile").append("/app/accept.m?")
				.append("token").append("=")
				.append(BaseSharedUtil.getToken(context)).append("&")
				.append("userId").append("=")
				.append(BaseSharedUtil.getUserId(context)).append("&")
				.append("id").append("=").append(id).append("&")
				.append("state").append("=").append(state);
		return stringBuilder.toString();
	}

	public String getUnionpayInfoUrl(Context context) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getHost()).append("/mobile")
				.append("/app/toUnionpay.m");
		return stringBuilder.toString();
	}

	public String getContinuePayUrl() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getHost()).append("/mobile")
				.append("/app/continuePay.m");
		return stringBuilder.toString();
	}

	public String getCompanyUrl(Context context, String id) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getHost()).append("/mobile")
				.append("/app/acceptCompay.m?").append("token")
				.append("=").append(BaseSharedUtil.getToken(context))
				.append("&").append("userId").append("=")
				.append(BaseSharedUtil.getUserId(context)).append("&")
				.append("id").append("=").append(id);
		return stringBuilder.toString();
	}

}
