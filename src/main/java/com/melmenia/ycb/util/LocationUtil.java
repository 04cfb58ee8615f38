/*
 * Passes each Baidu LocationClient result to one ICallback: the BDLocation when its type is a GPS
 * or network fix, and null in every other case. Call setScanSpan before init, because init copies
 * mScanSpan into a fresh option set and then starts the client. requestLocation asks a started
 * client for a new fix, and otherwise calls init, whose start produces the first result.
 */
package com.melmenia.ycb.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.melmenia.ycb.config.ICallback;

/**
 * 定位：每次结果回调一个 BDLocation，定位失败时回调 null（主线程）。
 */
public class LocationUtil {
	/**
	 * 定位成功的类型：61 GPS、161 网络
	 */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;

	private final LocationClient mClient;
	private final ICallback mCallback;
	private int mScanSpan;

	public LocationUtil(Context context, ICallback callback) {
		mCallback = callback;
		// The client gets the application context whenever it is non-null, and the passed context
		// only when it is null.
		mClient = new LocationClient(context.getApplicationContext() == null ? context : context
				.getApplicationContext());
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location and every other type both collapse to null, so a callback tests
				// one value to know whether a fix came.
				boolean fixed = location != null
						&& (location.getLocType() == TYPE_GPS || location.getLocType() == TYPE_NETWORK);
				if (mCallback != null) {
					mCallback.callBack(fixed ? location : null);
				}
			}
		});
	}

	/**
	 * 连续定位的间隔（毫秒）；小于 1000 只定位一次
	 */
	public LocationUtil setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
		return this;
	}

	/**
	 * 设置参数并开始定位（需要地址）
	 */
	public void init() {
		LocationClientOption option = new LocationClientOption();
		option.setScanSpan(mScanSpan);
		option.setIsNeedAddress(true);
		mClient.setLocOption(option);
		mClient.start();
	}

	/**
	 * 请求一次定位；还没开始时先开始（开始即会定位一次）
	 */
	public void requestLocation() {
		if (mClient.isStarted()) {
			mClient.requestLocation();
		} else {
			init();
		}
	}

	public void destory() {
		mClient.stop();
	}
}
