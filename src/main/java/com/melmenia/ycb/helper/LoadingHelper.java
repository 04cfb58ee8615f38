/*
 * At startup, checks whether a saved session is still accepted by the server, and each path calls
 * exactly one of the two callback methods.
 */
package com.melmenia.ycb.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.melmenia.ycb.config.INetCallback;
import com.melmenia.ycb.config.NetCode;
import com.melmenia.ycb.db.BaseSharedUtil;
import com.melmenia.ycb.net.BaseHttpUtil;
import com.melmenia.ycb.net.HttpRequest;
import com.melmenia.ycb.util.ThreadUtil;
import com.melmenia.ycb.util.Util;

/**
 * 启动页的检查：有保存的会话时向后台验证，失效（token 无效）则清除会话。
 * 结束时 onSuccessed()（无会话或会话有效）或 onFailed()（失效或网络错误）。
 */
public class LoadingHelper {
	private Activity mActivity;
	private ICallbackHelper mCallback;

	public LoadingHelper(Activity activity, ICallbackHelper callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void start() {
		String token = BaseSharedUtil.getToken(mActivity);
		String userId = BaseSharedUtil.getUserId(mActivity);
		if (Util.isEmpty(token) || Util.isEmpty(userId)) {
			// Posting keeps the callback asynchronous, as in the network path, so code after
			// start() runs before it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mCallback.onSuccessed();
				}
			});
			return;
		}
		new HttpRequest(mActivity, new INetCallback() {
			@Override
			public void callBack(int status, String maxTime, String data) {
				if (status == NetCode.SUCCESS.getCode()) {
					mCallback.onSuccessed();
				} else {
					// Only the expired-login status clears the session; a network error or any
					// other status keeps it and still reports onFailed.
					if (status == NetCode.N3.getCode()) {
						BaseSharedUtil.clear(mActivity);
					}
					mCallback.onFailed();
				}
			}
		}).executeOnExecutor(ThreadUtil.THREAD_POOL, BaseHttpUtil.get().getUserMsgUrl(token, userId));
	}
}
