package com.melmenia.ycb.helper;

/**
 * 登录流程的回调：登录结果、用户资料 JSON，最后 onSuccessed() 或 onFailed()。
 */
public interface LoginCallback extends ICallbackHelper {
	void onLogined(boolean logined);

	void onLoadUserInfo(String json);
}
