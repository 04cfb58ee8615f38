/*
 * Reports one message id back to the server and then ends. It reads the "msgId" extra from the
 * start intent and calls the sign URL with the saved token and user id on the shared thread pool.
 * It stops once the reply arrives, or at once if the intent is null or the id is empty.
 */
package com.melmenia.ycb.car.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

public class InformService extends Service {
	private Context mContext = this;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String msgId = intent.getStringExtra("msgId");
			if (Util.isEmpty(msgId)) {
				stopSelf();
			} else {
				INetCallback netCallback = new INetCallback() {
					@Override
					public void callBack(int status, String maxTime, String data) {
						// Stops on any status, so a failed report is not retried here.
						stopSelf();
					}
				};
				HttpRequest request = new HttpRequest(mContext, netCallback);
				request.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance().getSingnUrl(msgId, SharedUtil.getToken(mContext), SharedUtil.getUserId(mContext)));
			}
		} else {
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
