/*
 * Runs one heartbeat against the server each time the service is started, then stops itself once
 * the chain that heartbeat triggers has finished. heart() sends the saved token and user id, and
 * the status in the reply picks the next step. Status 34 fetches pending messages, stores them and
 * shows them as local notifications. Status 36 asks for the device location and uploads it. Any
 * other status stops the service at once. The lazily built locationUtil is the only state kept
 * between these steps, and onDestroy releases it.
 */
package com.melmenia.ycb.car.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melmenia.ycb.car.activity.LoginActivity;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.car.util.HttpUtil;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.LocationUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class HeartService extends Service {
	/**
	 * Built when the service is constructed, so it posts to the main thread's looper.
	 */
	private Handler mHandler = new Handler();
	private Context mContext = this;
	private LocationUtil locationUtil;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command sends exactly one heartbeat.
		heart();
		return super.onStartCommand(intent, flags, startId);
	}

	public void heart() {
		INetCallback netCallback = new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				// heart response: 34 = new messages waiting, 36 = location requested
				switch (status) {
				case 34:
					getMsg();
					break;
				case 36:
					// Runs loction() on the handler's thread instead of inside the network
					// callback.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loction();
						}
					});
					break;
				default:
					// Any other status, including failures, ends the service with no further
					// request.
					stopSelf();
					break;
				}
			}
		};

		new HttpRequest(mContext, netCallback).execute(HttpUtil.getInstance()
				.getHeartUrl(SharedUtil.getToken(mContext),
						SharedUtil.getUserId(mContext)));
	}

	/**
	 * Clears the stored user id and token and resets the push alias to an empty string. It then
	 * opens the login screen in a fresh task that replaces the back stack, and stops the service.
	 */
	public void logout() {
		SharedUtil.saveUserId(mContext, null);
		SharedUtil.saveToken(mContext, null);
		JPushInterface.setAlias(mContext, "", null);
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	private void loction() {
		// The LocationUtil and its callback are created once per service instance and reused on
		// later requests. A null location result stops the service instead of uploading.
		if (locationUtil == null) {
			locationUtil = new LocationUtil(mContext, new ICallback() {

				@Override
				public void callBack(Object object) {
					if (object != null) {
						uploadAddress((BDLocation) object);
					} else {
						stopSelf();
					}
				}

			});
		}
		locationUtil.requestLocation();

	}

	private void uploadAddress(BDLocation bdLocation) {
		// Only a location that passes Util.isAvailableLocation is saved and uploaded. Otherwise
		// the service stops without sending anything.
		if (Util.isAvailableLocation(bdLocation.getLatitude(),
				bdLocation.getLongitude())) {
			Util.saveAddress(bdLocation);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SharedUtil.getToken(mContext));
			params.put("userId", SharedUtil.getUserId(mContext));
			params.put("address", bdLocation.getAddrStr());
			// Coordinates are sent as decimal strings by concatenation, for example 31.2 becomes
			// "31.2".
			params.put("latitude", bdLocation.getLatitude() + "");
			params.put("longitude", bdLocation.getLongitude() + "");

			INetCallback netCallback = new INetCallback() {
				@Override
				public void callBack(int status, String maxTime, String data) {
					// The upload result is not inspected, and the service stops whatever the
					// status.
					stopSelf();
				}
			};

			HttpRequest request = new HttpRequest(mContext, netCallback)
					.setParams(params);
			// Runs on the shared ThreadUtil pool, unlike the heartbeat request, which uses
			// execute().
			request.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance()
					.getLoctionUrl());
		} else {
			stopSelf();
		}
	}

	private void getMsg() {
		INetCallback netCallback = new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				try {
					// The body is parsed only on a success status with non-empty data. Other
					// replies go straight to finally and stop the service.
					if (status == NetCode.SUCCESS.getCode()
							&& !Util.isEmpty(data)) {
						Gson gson = new Gson();
						ArrayList<Notification> notifications = gson.fromJson(
								data,
								new TypeToken<ArrayList<Notification>>() {
								}.getType());
						// The whole list is stored before any notification is shown. Each entry
						// then becomes a local JPush notification keyed by its own id and
						// broadcast immediately.
						DataHelper.get(mContext).saveNotifications(
								notifications);
						int length = notifications.size();
						for (int i = 0; i < length; i++) {
							Notification notification = notifications.get(i);
							JPushLocalNotification ln = new JPushLocalNotification();
							ln.setBuilderId(0);
							ln.setContent(notification.getContent());
							ln.setTitle(notification.getTitle());
							ln.setNotificationId(notification.getId());
							ln.setBroadcastTime(System.currentTimeMillis());
							JPushInterface.addLocalNotification(mContext, ln);
						}
					}
				} catch (Exception e) {
					// A parse or storage error is only printed, and finally still stops the
					// service on every path.
					e.printStackTrace();
				} finally {
					stopSelf();
				}
			}
		};

		HttpRequest request = new HttpRequest(mContext, netCallback);
		request.executeOnExecutor(ThreadUtil.THREAD_POOL, HttpUtil.getInstance()
				.getMsgUrl(SharedUtil.getToken(mContext),
						SharedUtil.getUserId(mContext)));
	}

	@Override
	public void onDestroy() {
		if (locationUtil != null) {
			// Releases the location client and clears the reference so nothing keeps it after the
			// service ends.
			locationUtil.destory();
			locationUtil = null;
		}

		super.onDestroy();
	}

}
