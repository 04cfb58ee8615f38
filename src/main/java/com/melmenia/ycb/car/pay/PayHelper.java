/*
 * Sends payment requests to the union-pay info endpoint and decides what comes next from realPay,
 * the amount due online. When realPay is above zero, a successful response opens PayWebView with
 * the response data. Otherwise the payment counts as finished, and the app returns to
 * HomeActivity. realPay and mCallback are fields read by the asynchronous callback, so one
 * instance should handle one payment at a time. continuePay fetches pay data for existing goods,
 * and getInfoPrice computes a fee without any network call.
 */
package com.melmenia.ycb.car.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.PayWebView;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.module.coin.BasePayHelper;
import com.melmenia.ycb.module.coin.IPayCallback;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;

public class PayHelper extends BasePayHelper {
	private IPayCallback mCallback;
	/**
	 * 实际总支付
	 */
	private float realPay;

	/**
	 * The fee is the larger of the weight charge and the volume charge. Example: totalTon 10,
	 * sureTon 2, volume 30, tonPrice 50, volumePrice 20 gives 100 against 20·2·30/10 = 120, so the
	 * result is 120. totalTon must be non-zero.
	 */
	public static float getInfoPrice(float totalTon, float sureTon,
			float volume, float tonPrice, float volumePrice) {
		float price1 = tonPrice * sureTon;// 吨位计费
		float price2 = volumePrice * sureTon * volume / totalTon;// 体积计费
		return price1 > price2 ? price1 : price2;
	}

	/**
	 * This overload builds the map from its arguments and leaves mCallback as it was, so the host
	 * is notified only if an earlier call set a callback.
	 */
	public void payInfo(final Activity activity, String uuid,
			String goodsId, String carId, String orderName,
			String driverId, String shipperId, float msgPrice, float carLoad,
			float onlineRmb) {
		realPay = onlineRmb;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SharedUtil.getToken(activity));
		params.put("userId", SharedUtil.getUserId(activity));
		params.put("carId", carId);
		params.put("orderName", orderName);
		params.put("driverId", driverId);
		params.put("shipperId", shipperId);
		params.put("msgPrice", String.valueOf(msgPrice));
		params.put("carLoad", String.valueOf(carLoad));
		params.put("uuid", uuid);
		params.put("onlineRmb", String.valueOf(onlineRmb));
		new HttpRequest(activity, new INetCallback() {

			@Override
			public void callBack(int netCode, String time, String data) {
				if (realPay > 0)
					showPayUrl(activity, netCode, data);
				else
					paySuccess(activity, netCode, data);
			}
		}).setParams(params).setDialogMsg("支付校验中...", false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getUnionpayInfoUrl(activity));
	}

	public void payInfo(final Activity activity, HashMap<String, String> params,
			IPayCallback callback) {
		mCallback = callback;
		// The map must hold a numeric "onlineRmb". Float.parseFloat throws a NullPointerException
		// when the key is missing and a NumberFormatException when the text is not a number.
		realPay = Float.parseFloat(params.get("onlineRmb"));
		new HttpRequest(activity, new INetCallback() {

			@Override
			public void callBack(int netCode, String time, String data) {
				// realPay of zero or below means nothing is left to pay online, for example when
				// coins cover the fee, so the response is handled as a finished payment.
				if (realPay > 0)
					showPayUrl(activity, netCode, data);
				else
					paySuccess(activity, netCode, data);
			}
		}).setParams(params).setDialogMsg("支付校验中...", false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getUnionpayInfoUrl(activity));
	}

	/**
	 * On success, the host is notified before HomeActivity opens with position 1 and order_state
	 * 1. Code N49 calls onError and opens HomeActivity without extras. Every failure shows the
	 * server message, and other failure codes leave the callback uncalled.
	 */
	private void paySuccess(Activity activity, int netCode, String data) {
		if (netCode == NetCode.SUCCESS.getCode()) {
			if (mCallback != null)
				mCallback.onSuccessed();
			Util.showToast(activity, "支付成功!");
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.putExtra("position", 1);
			intent.putExtra("order_state", 1);
			activity.startActivity(intent);
		} else {
			if (netCode == NetCode.N49.getCode()) {
				if (mCallback != null)
					mCallback.onError();
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
			}
			Util.showToast(activity, NetCode.valueOfCode(netCode).getName());
		}
	}

	private void showPayUrl(Activity activity, int netCode, String data) {
		if (netCode == NetCode.SUCCESS.getCode()) {
			// A successful response with null data opens nothing and does not notify the host.
			if (data != null) {
				if (mCallback != null)
					mCallback.onSuccessed();
				Intent intent = new Intent(activity, PayWebView.class);
				intent.putExtra("data", data);
				activity.startActivity(intent);
			}
		} else {
			if (netCode == NetCode.N49.getCode()) {
				if (mCallback != null)
					mCallback.onError();
				Intent intent = new Intent(activity, HomeActivity.class);
				activity.startActivity(intent);
			}
			Util.showToast(activity, NetCode.valueOfCode(netCode).getName());
		}
	}

	public void payInsurance(Activity activity, String orderId,
			float insurancePrice, float insuranceTotalPrice,
			int insuranceType, float onlineRmb) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SharedUtil.getToken(activity));
		params.put("userId", SharedUtil.getUserId(activity));
		params.put("orderId", orderId);
		params.put("insurancePrice", String.valueOf(insurancePrice));
		params.put("InsuranceTotalPrice", String.valueOf(insuranceTotalPrice));
		params.put("insuranceType", String.valueOf(insuranceType));
		params.put("onlineRmb", String.valueOf(onlineRmb));
	}

	public void continuePay(final Context context, String goodsId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SharedUtil.getToken(context));
		params.put("userId", SharedUtil.getUserId(context));
		params.put("uuid", SharedUtil.getUUID(context));
		params.put("goodsId", goodsId);
		// There is no callback and no failure toast here. Only a successful response leads
		// anywhere, by opening PayWebView with the returned data.
		new HttpRequest(context, new INetCallback() {

			@Override
			public void callBack(int netCode, String time, String data) {
				if (netCode == NetCode.SUCCESS.getCode()) {
					Intent intent = new Intent(context, PayWebView.class);
					intent.putExtra("data", data);
					context.startActivity(intent);
				}
			}
		}).setDialogMsg("支付校验中...", false).setParams(params)
				.executeOnExecutor(ThreadUtil.THREAD_POOL,
						HttpUtil.getInstance().getContinuePayUrl());
	}
}
