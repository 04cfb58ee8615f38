/*
 * Checks for a newer version by sending the installed version name to the update URL and treating
 * status N32 as an update. The callback always gets a Boolean, false also when the version name
 * cannot be read. Only a manual check goes on to parse the response and show a dialog that opens
 * the download link in another app.
 */
package com.melmenia.ycb.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.DialogUtil;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

import org.json.JSONObject;

/**
 * 检查更新：后台返回 N32 时有新版本，回调 true；用户手动检查时询问是否下载（浏览器打开下载地址）。
 */
public class AppUpdate {
	private Context mContext;
	private ICallback mCallback;

	public AppUpdate(Context context, ICallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/** @param manual 用户手动检查 */
	public void checkUpdate(final boolean manual) {
		String versionName;
		try {
			versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Reports false at once, without any request.
			mCallback.callBack(false);
			return;
		}
		new HttpRequest(mContext, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				boolean found = status == NetCode.N32.getCode();
				// The callback runs before any dialog, so callers learn the result even when
				// nothing is shown.
				mCallback.callBack(found);
				if (found && manual) {
					askDownload(data);
				}
			}
		}).executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getCheckUpdateUrl(versionName));
	}

	/** data: {"version","url","content"} */
	private void askDownload(String data) {
		final String url;
		String message;
		try {
			JSONObject json = new JSONObject(data);
			url = json.optString("url");
			message = String.format(mContext.getString(R.string.update_msg), json.optString("version"));
			if (!Util.isEmpty(json.optString("content"))) {
				message += "\n" + json.optString("content");
			}
		} catch (Exception e) {
			// A body that is not JSON ends the flow silently; the callback has already been told
			// true.
			return;
		}
		// optString gives an empty string for a missing url, which this check catches.
		if (Util.isEmpty(url)) {
			return;
		}
		DialogUtil.get(mContext).showAlertDialog(message, mContext.getString(R.string.find_new_app), new ICallback() {
			@Override
			public void callBack(Object obj) {
				// The dialog passes a Boolean, true when the user agrees.
				if ((Boolean) obj) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK lets the activity start from a context that is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						mContext.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Util.showToast(mContext, mContext.getString(R.string.app_download_failed));
					}
				}
			}
		}, true);
	}
}
