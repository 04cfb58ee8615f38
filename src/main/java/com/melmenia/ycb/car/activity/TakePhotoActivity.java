/*
 * Adds the car app's logout handling on top of CloudPhotoActivity. logout clears the shared login
 * flag before it delegates to the inherited logout. onLogout stops HeartService, clears the push
 * alias and opens LoginActivity in a fresh task.
 */
package com.melmenia.ycb.car.activity;

import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.melmenia.ycb.activity.CloudPhotoActivity;
import com.melmenia.ycb.car.service.HeartService;
import com.melmenia.ycb.util.Util;

public abstract class TakePhotoActivity extends CloudPhotoActivity {

	@Override
	public synchronized void logout(final boolean isManual) {
		// The flag is cleared before the inherited call, so repeated logout calls on this activity
		// after that point do nothing.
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
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

}
