/*
 * Builds the request URLs for the server's mobile endpoints. Every URL getter ends in url(). url()
 * joins the host from a system property with the endpoint name. It then appends query pairs in the
 * order given, percent-encoding each value and leaving out any pair whose value is null. Getters
 * that take a Context go through userUrl(), which reads the stored token and userId and puts them
 * first. The other getters either take token and userId as arguments or expect them in the POST
 * form. One shared instance is reachable through get().
 */
package com.melmenia.ycb.net;

import android.content.Context;

import com.melmenia.ycb.config.BaseConstant;
import com.melmenia.ycb.db.BaseSharedUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器接口地址：getHost() + "/mobile/app/<名字>.m"，查询参数按给出的顺序拼接（值为 null 的不拼）。
 * 带 Context 的方法自己取 token 和 userId。
 */
public class BaseHttpUtil implements BaseConstant {

	/**
	 * Protected, so a subclass can be constructed; other callers share the instance from get().
	 */
	protected BaseHttpUtil() {
	}

	/**
	 * Holder class: the instance is created when Factory is first loaded, which happens on the
	 * first get() call. JVM class initialization makes that creation happen once without explicit
	 * locking.
	 */
	private static class Factory {
		private final static BaseHttpUtil instance = new BaseHttpUtil();
	}

	public static BaseHttpUtil get() {
		return Factory.instance;
	}

	/**
	 * 服务器地址：系统属性 freight.server，未设置时为默认地址
	 */
	public static String getHost() {
		// Read on every call, so changing the property at runtime redirects all later URLs;
		// nothing is cached.
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	/**
	 * 拼接地址，keyValues 为 名字, 值, 名字, 值 ……
	 */
	protected String url(String name, String... keyValues) {
		// Example: url("checkUpdate", "version", "1.0 b") gives host +
		// "/mobile/app/checkUpdate.m?version=1.0%20b".
		StringBuilder builder = new StringBuilder(getHost()).append("/mobile/app/").append(name).append(".m");
		// Starts as '?' and becomes '&' only after a pair is actually written, so null values
		// skipped at the front leave no stray '&'.
		char separator = '?';
		// Steps by pairs; with an odd count the last key has no value and the loop stops before
		// it.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// Only values are tested and encoded; keys are appended as given, so they must already
			// be URL-safe.
			if (keyValues[i + 1] != null) {
				builder.append(separator).append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
				separator = '&';
			}
		}
		return builder.toString();
	}

	/**
	 * 空格写成 %20，表单解码和普通解码都认
	 */
	private static String encode(String value) {
		try {
			// URLEncoder uses form encoding and turns a space into '+'. Replacing '+' afterwards
			// cannot hit a literal '+' from the input, which was already encoded as %2B.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this branch is not expected; if it is
			// hit, the raw value is used.
			return value;
		}
	}

	/**
	 * 已登录用户的 token 和 userId 之后再加其它参数
	 */
	private String userUrl(Context context, String name, String... keyValues) {
		// Four extra slots put the token and userId pairs in front, so the query reads token,
		// userId, then the caller's pairs. url() leaves out a token or userId that is null.
		String[] all = new String[keyValues.length + 4];
		all[0] = "token";
		all[1] = BaseSharedUtil.getToken(context);
		all[2] = "userId";
		all[3] = BaseSharedUtil.getUserId(context);
		System.arraycopy(keyValues, 0, all, 4, keyValues.length);
		return url(name, all);
	}

	// ---- 登录、资料 ----

	public String getLoginUrl() {
		return url("login");
	}

	/**
	 * token、userId 放在表单里
	 */
	public String getUserMsgUrl() {
		return url("userMsg");
	}

	public String getUserMsgUrl(String token, String userId) {
		return url("userMsg", "token", token, "userId", userId);
	}

	public String getUserEditUrl() {
		return url("userEdit");
	}

	public String getCarEditUrl() {
		return url("carEdit");
	}

	public String getCheckUpdateUrl(String version) {
		return url("checkUpdate", "version", version);
	}

	public String getSendCodeUrl() {
		return url("sendCode");
	}

	public String getRegisterUrl() {
		return url("register");
	}

	public String getResetPasswordUrl() {
		return url("resetPassword");
	}

	public String getChangePasswordUrl() {
		return url("changePassword");
	}

	public String getSuggestUrl() {
		return url("suggest");
	}

	public String getEditUserInfoUrl() {
		return url("editUserInfo");
	}

	public String getUploadUrl() {
		return url("upload");
	}

	// ---- 货源、成交 ----

	public String getCargoListUrl() {
		return url("cargoList");
	}

	public String getDealListUrl() {
		return url("dealList");
	}

	public String getPayPriceUrl(String token, String userId) {
		return url("payPrice", "token", token, "userId", userId);
	}

	public String getCargoDetailUrl(String goodsId) {
		return url("cargoDetail", "goodsId", goodsId);
	}

	public String getCargoPayedDetailUrl(String token, String userId, String goodsId) {
		return url("cargoPayedDetail", "token", token, "userId", userId, "goodsId", goodsId);
	}

	// ---- 支付、订单 ----

	public String getAbcPayUrl() {
		return url("toAbcpay");
	}

	public String getDelUnPayUrl(String token, String userId, int payId, String uuid) {
		// payId is an int and is always written; uuid is dropped when null.
		return url("delUnPay", "token", token, "userId", userId, "payId", String.valueOf(payId), "uuid", uuid);
	}

	public String getUnPayUrl(String token, String userId) {
		return url("unPayList", "token", token, "userId", userId);
	}

	public String getUnLoadUrl(String token, String userId) {
		return url("unLoadList", "token", token, "userId", userId);
	}

	public String getDriveUnSureUrl(String token, String userId) {
		return url("driveUnSureList", "token", token, "userId", userId);
	}

	public String getUnCommentUrl(String token, String userId) {
		return url("unCommentList", "token", token, "userId", userId);
	}

	/**
	 * Example: count 20 and refresh null give ...completedList.m?token=..&userId=..&count=20 with
	 * no refresh pair.
	 */
	public String getCompletedUrl(String token, String userId, int count, String refresh) {
		return url("completedList", "token", token, "userId", userId, "count", String.valueOf(count), "refresh",
				refresh);
	}

	public String getNotifyCargorUrl(String token, String userId, String orderId) {
		return url("notifyCargor", "token", token, "userId", userId, "orderId", orderId);
	}

	public String getCodeUrl(String token, String userId, String orderId) {
		return url("getCode", "token", token, "userId", userId, "orderId", orderId);
	}

	public String getCargoAffrimUrl() {
		return url("cargoAffirm");
	}

	public String getShareOrderUrl(Context context, String orderId, int userType) {
		// Query order: token, userId, orderId, userType.
		return userUrl(context, "shareOrder", "orderId", orderId, "userType", String.valueOf(userType));
	}

	// ---- 评价 ----

	public String getCommentCargorUrl() {
		return url("commentCargor");
	}

	public String getOrderCommentUrl() {
		return url("orderComment");
	}

	public String getCommentUrl(String userId) {
		return url("commentList", "userId", userId);
	}

	// ---- 车源 ----

	public String getMyCarListUrl(String token, String userId, String maxTime) {
		return url("myCarList", "token", token, "userId", userId, "maxTime", maxTime);
	}

	public String getSubmitCarUrl() {
		return url("submitCar");
	}

	public String getEditCarUrl() {
		return url("editCar");
	}

	public String getCarCancelUrl(String token, String userId, int id) {
		return url("cancelCar", "token", token, "userId", userId, "id", String.valueOf(id));
	}

	public String getCarDeleteUrl(String token, String userId, int id) {
		return url("deleteCar", "token", token, "userId", userId, "id", String.valueOf(id));
	}

	// ---- 消息、心跳、公司邀请 ----

	public String getMsgUrl(String token, String userId) {
		return url("msgList", "token", token, "userId", userId);
	}

	public String getHeartUrl(String token, String userId) {
		return url("heart", "token", token, "userId", userId);
	}

	public String getLoctionUrl() {
		return url("location");
	}

	/**
	 * Unlike the other getters, msgId comes before token and userId, both in the parameters and in
	 * the query.
	 */
	public String getSingnUrl(String msgId, String token, String userId) {
		return url("sign", "msgId", msgId, "token", token, "userId", userId);
	}

	/**
	 * 邀请的公司信息
	 */
	public String getCompanyUrl(Context context, String id) {
		return userUrl(context, "acceptCompay", "id", id);
	}

	/**
	 * 回复公司邀请：state 1 同意、2 拒绝
	 */
	public String getInviteUrl(Context context, String id, int state) {
		return userUrl(context, "accept", "id", id, "state", String.valueOf(state));
	}

	// ---- 云币 ----

	public String getCoinInfo(Context context) {
		return userUrl(context, "coinInfo");
	}

	public String getCoinAwardInfo(Context context) {
		return userUrl(context, "coinAward");
	}

	/**
	 * 邀请好友的分享文案
	 */
	public String getInviteUrl(Context context, int type) {
		return userUrl(context, "inviteContent", "type", String.valueOf(type));
	}

	/**
	 * 云币明细：type -1 全部、0 收入、1 支出
	 */
	public String getCoinRecordsUrl(Context context, int type) {
		return userUrl(context, "coinRecords", "type", String.valueOf(type));
	}
}
