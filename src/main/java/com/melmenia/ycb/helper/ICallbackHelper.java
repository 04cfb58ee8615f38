/*
 * Reports success or failure of a helper's task, with no data.
 */
package com.melmenia.ycb.helper;

/**
 * 帮助类的结果回调（主线程）。
 */
public interface ICallbackHelper {
	void onSuccessed();

	void onFailed();
}
