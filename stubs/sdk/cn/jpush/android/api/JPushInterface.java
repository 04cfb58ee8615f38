/*
 * Stand-in for the JPush SDK's JPushInterface. The alias is kept in SharedPreferences "jpush"
 * (key "alias"). Local notifications are posted through Android's NotificationManager; opening
 * one broadcasts ACTION_NOTIFICATION_OPENED to the app's own package (category = the package
 * name), which the app's receiver handles. Pushed messages reach the app as ACTION_MESSAGE_RECEIVED
 * broadcasts with the message text in EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	// extras of the "opened" broadcast
	private static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	private static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	private static final String EXTRA_CONTENT = "cn.jpush.android.CONTENT";

	private static final String PREFS = "jpush";
	private static final String KEY_ALIAS = "alias";
	private static final String CHANNEL_ID = "jpush_local";
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	/** Creates the notification channel. */
	public static void init(Context context) {
		ensureChannel(context);
	}

	/** Keeps the alias; null or "" removes it. The callback, when given, gets (0, alias, null). */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (alias == null || alias.length() == 0) {
			editor.remove(KEY_ALIAS);
		} else {
			editor.putString(KEY_ALIAS, alias);
		}
		editor.apply();
		if (callback != null) {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, null);
				}
			});
		}
	}

	/** Posts the notification now, or at its broadcast time when that is still to come. */
	public static void addLocalNotification(Context context, final JPushLocalNotification ln) {
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		long delay = ln.getBroadcastTime() - System.currentTimeMillis();
		if (delay <= 0) {
			show(app, ln);
		} else {
			HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					show(app, ln);
				}
			}, delay);
		}
	}

	private static void show(Context context, JPushLocalNotification ln) {
		ensureChannel(context);
		int id = (int) ln.getNotificationId();
		String pkg = context.getPackageName();
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED);
		opened.setPackage(pkg);
		opened.addCategory(pkg);
		opened.putExtra(EXTRA_NOTIFICATION_ID, id);
		opened.putExtra(EXTRA_TITLE, ln.getTitle());
		opened.putExtra(EXTRA_CONTENT, ln.getContent());
		PendingIntent pi = PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT
				| PendingIntent.FLAG_IMMUTABLE);
		int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
				: android.R.drawable.stat_notify_chat;
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(icon).setContentTitle(ln.getTitle()).setContentText(ln.getContent())
				.setWhen(ln.getBroadcastTime() > 0 ? ln.getBroadcastTime() : System.currentTimeMillis())
				.setContentIntent(pi).setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.build());
	}

	// one channel, named after the app
	private static void ensureChannel(Context context) {
		if (Build.VERSION.SDK_INT < 26) {
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm.getNotificationChannel(CHANNEL_ID) == null) {
			CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}
}
