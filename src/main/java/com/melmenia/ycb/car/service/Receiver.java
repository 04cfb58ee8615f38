/*
 * Handles JPush broadcasts. A custom message is parsed into a Notification, tagged with the
 * current user id and stored. Only when storing returns a positive id is it shown as a local
 * notification and reported through InformService. Tapping a notification opens the message
 * center, and registration and plain notification broadcasts are ignored.
 */
package com.melmenia.ycb.car.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.google.gson.Gson;
import com.melmenia.ycb.car.activity.MessageCenterActivty;
import com.melmenia.ycb.car.db.DataHelper;
import com.melmenia.ycb.car.db.SharedUtil;
import com.melmenia.ycb.model.Notification;
import com.melmenia.ycb.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Receiver extends BroadcastReceiver {
	public Context mContext;


	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// no action needed
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			if (!Util.isEmpty(message)) {
				try {
					// Parsing into JSONObject first means non-JSON text throws and is caught
					// before Gson runs. Gson then maps the re-serialized text.
					JSONObject jo = new JSONObject(message);
					Gson gson = new Gson();
					Notification notification = gson.fromJson(jo.toString(),
							Notification.class);
					notification.setUserId(SharedUtil.getUserId(mContext));
					long insertId = DataHelper.get(mContext).saveNotification(
							notification, mContext);
					// A non-positive id from saveNotification skips both the local notification
					// and the report to the server.
					if (insertId > 0) {
						JPushLocalNotification ln = new JPushLocalNotification();
						ln.setBuilderId(0);
						ln.setContent(notification.getContent());
						ln.setTitle(notification.getTitle());
						ln.setNotificationId(notification.getId());
						ln.setBroadcastTime(System.currentTimeMillis());
						JPushInterface.addLocalNotification(context, ln);
						
						Map<String, String> parm = new HashMap<String, String>();
						// The id becomes text by concatenation, for example 42 gives "42", under
						// the key msgId, the extra that InformService reads.
						parm.put("msgId", notification.getId()+"");
						Util.startService(mContext, InformService.class, parm);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// no action needed
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Intent i = new Intent(context,
					MessageCenterActivty.class);
			i.putExtras(bundle);
			// NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP brings an
			// existing message center instance to the front.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

}
