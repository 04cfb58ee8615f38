/*
 * Runs a callback's asyncMethod() on ThreadUtil.THREAD_POOL and passes its return value, which may
 * be null, to syncMethod() on the main thread. Call start() once per instance, because an
 * AsyncTask cannot be executed twice.
 */
package com.melmenia.ycb.util;

import android.os.AsyncTask;

/**
 * 在线程池里执行 asyncMethod()，再把结果交给主线程上的 syncMethod()。
 */
public class AsyncTaskUtil extends AsyncTask<Void, Void, Object> {
	private final IAsyncTaskCallback mCallback;

	public interface IAsyncTaskCallback {
		/**
		 * 后台线程
		 */
		Object asyncMethod();

		/**
		 * 主线程
		 */
		void syncMethod(Object result);
	}

	public AsyncTaskUtil(IAsyncTaskCallback callback) {
		mCallback = callback;
	}

	public void start() {
		executeOnExecutor(ThreadUtil.THREAD_POOL);
	}

	@Override
	protected Object doInBackground(Void... params) {
		return mCallback.asyncMethod();
	}

	@Override
	protected void onPostExecute(Object result) {
		mCallback.syncMethod(result);
	}
}
