/*
 * Static helpers for toasts, server time strings, text spans, screen sizes, intents, services,
 * stream copying and Java serialization. The time helpers share TIME_FORMAT: getTimeMillis parses
 * it and returns 0 when it can't, and reformat reads that 0 as "unparsable". Activity starts add
 * the new-task flag only for contexts that are not Activities. The interval overload of
 * startService and stopService build matching PendingIntents, so stopService cancels the alarm the
 * other set.
 */
package com.melmenia.ycb.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.db.LocalStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 常用的静态方法。时间格式和服务器一致："yyyy-MM-dd HH:mm:ss"（可按字符串比较先后）。
 */
public final class Util {
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread posted
	 * it.
	 */
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private Util() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 任意线程都可调用
	 */
	public static void showToast(Context context, final String msg) {
		// A null context falls back to LocalStorage's. Otherwise the application context is kept,
		// because the toast is shown later from the posted Runnable.
		final Context appContext = context == null ? LocalStorage.getContext() : context.getApplicationContext();
		if (appContext == null || isEmpty(msg)) {
			return;
		}
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// ---- 时间 ----

	private static String format(String pattern, Date date) {
		// A new SimpleDateFormat on each call, because one instance must not be shared across
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getTime() {
		return format(TIME_FORMAT, new Date());
	}

	/**
	 * 当前日期 "yyyy-MM-dd"
	 */
	public static String getDate() {
		return format("yyyy-MM-dd", new Date());
	}

	/**
	 * 服务器时间转毫秒，不能解析时为 0
	 */
	public static long getTimeMillis(String time) {
		if (isEmpty(time)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	private static String reformat(String time, String pattern) {
		if (isEmpty(time)) {
			return "";
		}
		long millis = getTimeMillis(time);
		// Text that doesn't parse is returned as given rather than formatted.
		return millis == 0 ? time : format(pattern, new Date(millis));
	}

	/**
	 * 列表里的时间 "MM-dd HH:mm"；不能解析时原样返回
	 */
	public static String formatDate(String time) {
		return reformat(time, "MM-dd HH:mm");
	}

	/**
	 * 详情里的时间 "yyyy-MM-dd HH:mm"；不能解析时原样返回
	 */
	public static String formatDate3(String time) {
		return reformat(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 是否已过了这个时间（空的不算）
	 */
	public static boolean isOverTime(String time) {
		// A non-empty time that can't be parsed gives 0, which is before now, so it counts as
		// passed.
		return !isEmpty(time) && getTimeMillis(time) < System.currentTimeMillis();
	}

	// ---- 文本 ----

	/**
	 * 给 [start, end) 着色；传入 SpannableString 时在其上追加（保留原有样式）。下标越界时不着色
	 */
	public static SpannableString formatColorOfStr(CharSequence text, int color, int start, int end) {
		SpannableString span = text instanceof SpannableString ? (SpannableString) text : new SpannableString(text);
		// Out-of-range indices skip the span instead of making setSpan throw: start 2 and end 5 on
		// a 4-character text return it uncoloured.
		if (start >= 0 && start <= end && end <= span.length()) {
			span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 把 [start, end) 设为 size dp 大小
	 */
	public static CharSequence formatSizeOfStr(String text, int size, int start, int end) {
		SpannableString span = new SpannableString(text);
		if (start >= 0 && start <= end && end <= span.length()) {
			span.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isPhoneNumberValid(String phone) {
		// The whole string must match: a 1, then a digit from 3 to 9, then nine digits, 11 in all.
		// A 2 as the second digit fails.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	// ---- 设备 ----

	/**
	 * 本机的 UUID
	 */
	public static String getUUID(Context context) {
		return BaseSharedUtil.getUUID(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static DisplayMetrics getScreenMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and then a 25dp
		// estimate is used: 75 px at density 3.
		if (id > 0) {
			return context.getResources().getDimensionPixelSize(id);
		}
		return Math.round(25 * getScreenMetrics(context).density);
	}

	/**
	 * 主题的 actionBarSize，没有时为 48dp
	 */
	public static int getActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			// The attribute holds a complex dimension, converted to pixels with the screen
			// metrics. The 48dp fallback is 144 px at density 3.
			return TypedValue.complexToDimensionPixelSize(value.data, getScreenMetrics(context));
		}
		return Math.round(48 * getScreenMetrics(context).density);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private static void startActivity(Context context, Intent intent) {
		// Starting an activity from a non-Activity context needs the new-task flag, because that
		// context has no task of its own.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开拨号界面
	 */
	public static void callPhone(Context context, String phone) {
		if (!isEmpty(phone)) {
			startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		}
	}

	/**
	 * 系统分享（文本）
	 */
	public static void share(Context context, String text) {
		if (isEmpty(text)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(context, Intent.createChooser(intent, null));
	}

	// ---- 定位 ----

	/**
	 * 排除 0、NaN 和超出范围的坐标
	 */
	public static boolean isAvailableLocation(double latitude, double longitude) {
		// Each axis within 1e-6 of zero is rejected, as are out-of-range values. NaN fails because
		// every comparison with NaN is false.
		return Math.abs(latitude) > 1e-6 && Math.abs(longitude) > 1e-6 && Math.abs(latitude) <= 90
				&& Math.abs(longitude) <= 180;
	}

	/**
	 * 把定位到的省、市保存为“上次地址”
	 */
	public static void saveAddress(BDLocation location) {
		LocationHelper.saveAddress(location);
	}

	// ---- 服务 ----

	/**
	 * 启动一次服务，extras 作为字符串附加数据
	 */
	public static void startService(Context context, Class<?> cls, Map<String, String> extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			for (Map.Entry<String, String> entry : extras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		context.startService(intent);
	}

	private static PendingIntent getServiceIntent(Context context, Class<?> cls) {
		// Request code 0 and a bare Intent for cls give the same PendingIntent for the same class
		// each time, which is what lets cancel match it.
		return PendingIntent.getService(context, 0, new Intent(context, cls), PendingIntent.FLAG_UPDATE_CURRENT
				| PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 立即启动服务，并用 AlarmManager 每 interval 毫秒再启动一次
	 */
	public static void startService(Context context, long interval, Class<?> cls) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first alarm fires one interval from now on the elapsed-realtime clock, which
		// wall-clock changes don't move. With an interval of 60000, the service starts now, then
		// at 60 s, 120 s and so on.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval,
				getServiceIntent(context, cls));
		context.startService(new Intent(context, cls));
	}

	/**
	 * 取消定时启动并停止服务
	 */
	public static void stopService(Context context, Class<?> cls) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is cancelled first, so it can't start the service again right after it is
		// stopped.
		alarm.cancel(getServiceIntent(context, cls));
		context.stopService(new Intent(context, cls));
	}

	// ---- 流 ----

	/**
	 * 把 in 全部写入 out，然后关闭 in（out 留给调用方）
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			// in is closed here even when a read or a write throws.
			in.close();
		}
	}

	// ---- 序列化 ----

	/**
	 * Java 序列化成字节；失败时为 null
	 */
	public static byte[] ObjectToByte(Object obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			// Closing flushes the object stream's buffer into bytes before toByteArray reads it.
			// Any failure, such as a non-serializable object, ends in the catch and gives null.
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * ObjectToByte 的逆操作；null 或失败时为 null
	 */
	public static Object byteToObjext(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return in.readObject();
			} finally {
				// The finally releases the stream whether readObject returns or throws, and the
				// outer catch turns a failure into null.
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
