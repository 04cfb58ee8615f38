/*
 * Ends a session once: logout acts only while the static login flag is set, and clears it before
 * the parent logout runs. onLogout then stops HeartService, sets the JPush alias to an empty
 * string and opens LoginActivity as a fresh task.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.melmenia.ycb.activity.CloudBaseActivity;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.util.Util;

public abstract class BaseActivity extends CloudBaseActivity {

	/****
	 * 注销登录
	 * 
	 */
	@Override
	public synchronized void logout(boolean isManual) {
		// Testing and clearing the flag together makes later calls do nothing until isLogin is set
		// true again.
		if (BaseApplication.isLogin) {
			BaseApplication.isLogin = false;
			super.logout(isManual);
		}
	}

	@Override
	protected void onLogout() {
		Util.stopService(mActivity, HeartService.class);
		JPushInterface.setAlias(mActivity, "", null);
		Intent intent = new Intent(mActivity, LoginActivity.class);
		// CLEAR_TASK with NEW_TASK removes the existing activity stack, so Back cannot return to
		// logged-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
