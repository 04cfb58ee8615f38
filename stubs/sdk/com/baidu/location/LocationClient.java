/*
 * Stand-in for the Baidu location SDK's LocationClient. The device position is the JVM system
 * property "baidu.location" = "lat,lng", read at each answer (unset or unreadable = no fix,
 * locType 62). Province, city and address come from the nearest city of the stand-in's city
 * table. Answers go to the registered listeners on the main thread: one after start(), then one
 * every scanSpan ms (when scanSpan >= 1000) until stop(), and one per requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.standin.CityTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final float RADIUS = 30f;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			deliver();
			if (mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	private final Runnable mRequest = new Runnable() {
		@Override
		public void run() {
			if (mStarted) {
				deliver();
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option != null ? option : new LocationClientOption();
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mScan);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mRequest);
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 = an answer will follow; 1 = the client is not started; 2 = no listener is registered */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		synchronized (mListeners) {
			if (mListeners.isEmpty()) {
				return 2;
			}
		}
		mHandler.post(mRequest);
		return 0;
	}

	private void deliver() {
		BDLocation location = locate(mOption.mIsNeedAddress);
		List<BDLocationListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<BDLocationListener>(mListeners);
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(location);
		}
	}

	private static BDLocation locate(boolean needAddress) {
		String setting = System.getProperty("baidu.location");
		if (setting != null) {
			String[] parts = setting.split(",");
			if (parts.length == 2) {
				try {
					double lat = Double.parseDouble(parts[0].trim());
					double lng = Double.parseDouble(parts[1].trim());
					if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
						if (!needAddress) {
							return new BDLocation(161, lat, lng, RADIUS, null, null, null);
						}
						CityTable.City city = CityTable.nearest(lat, lng);
						return new BDLocation(161, lat, lng, RADIUS, city.province, city.name, city.fullName());
					}
				} catch (NumberFormatException e) {
					// unreadable setting: no fix
				}
			}
		}
		return new BDLocation(62, 0, 0, 0f, null, null, null);
	}
}
