package com.melmenia.ycb.module.coin;

import android.app.Activity;
import android.content.Intent;

import com.melmenia.ycb.car.activity.HomeActivity;
import com.melmenia.ycb.car.activity.PayWebView;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;

/**
 * Pays through the ABC bank page: the server creates the unpaid order and answers with the page,
 * which opens in PayWebView.
 */
public class BasePayHelper {

	/**
	 * Success with a page calls onSuccessed and opens it. N49 (the goods is taken) calls onError
	 * and goes home; every failure shows its message.
	 */
	public void payFor(final Activity activity, HashMap<String, String> params, final IPayCallback callback) {
		new HttpRequest(activity, new INetCallback() {
			@Override
			public void callBack(int netCode, String time, String data) {
				if (netCode == NetCode.SUCCESS.getCode()) {
					if (data != null) {
						if (callback != null)
							callback.onSuccessed();
						Intent intent = new Intent(activity, PayWebView.class);
						intent.putExtra("data", data);
						activity.startActivity(intent);
					}
				} else {
					if (netCode == NetCode.N49.getCode()) {
						if (callback != null)
							callback.onError();
						activity.startActivity(new Intent(activity, HomeActivity.class));
					}
					Util.showToast(activity, NetCode.valueOfCode(netCode).getName());
				}
			}
		}).setParams(params).setDialogMsg(activity.getString(R.string.check_pay), false)
				.executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getAbcPayUrl());
	}
}
