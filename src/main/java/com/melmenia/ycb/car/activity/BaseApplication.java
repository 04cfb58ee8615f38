/*
 * At process start, installs the CaughtException handler and initializes the Baidu map SDK and
 * JPush with the application context. Also holds the app-wide login flag that logout checks and
 * clears.
 */
package com.melmenia.ycb.car.activity;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.melmenia.ycb.config.CaughtException;

/****
 * 单例对象
 *
 */
public class BaseApplication extends Application {
	/**
	 * Volatile so a change made on one thread is seen by reads on others.
	 */
	public static volatile boolean isLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CaughtException mException = new CaughtException();
		mException.init(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
		JPushInterface.init(getApplicationContext());
	}

}
