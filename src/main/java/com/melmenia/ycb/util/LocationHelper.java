/*
 * Keeps one shared helper that starts a LocationUtil request. It turns the first result that has a
 * province into a FullAddress, saves it through BaseDataHelper and posts it to the registered
 * callback on the main thread. After that result it calls destory(), so each start() delivers at
 * most one address. Results without a province are ignored and the request stays active.
 */
package com.melmenia.ycb.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.lib.address.AddressItem;
import com.lib.address.FullAddress;
import com.lib.address.IAddressSelectedCallback;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.db.BaseDataHelper;
import com.melmenia.ycb.db.LocalStorage;

/**
 * 定位当前城市：把一次定位结果转成 FullAddress，保存为“上次地址”，在主线程交给回调。
 * get(null, null) 取已有的实例（如只为 destory）。
 */
public class LocationHelper {
	private static LocationHelper instance;
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());

	private Context mContext;
	private IAddressSelectedCallback mCallback;
	private LocationUtil mLocationUtil;

	public static synchronized LocationHelper get(Context context, IAddressSelectedCallback callback) {
		if (instance == null) {
			instance = new LocationHelper();
		}
		if (context != null) {
			// The application Context is kept when available, so the static instance does not hold
			// an Activity.
			instance.mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
		}
		// A null callback keeps the earlier one, which lets get(null, null) fetch the instance
		// without changing it.
		if (callback != null) {
			instance.mCallback = callback;
		}
		return instance;
	}

	public void start() {
		if (mContext == null) {
			return;
		}
		if (mLocationUtil == null) {
			mLocationUtil = new LocationUtil(mContext, new ICallback() {
				@Override
				public void callBack(Object obj) {
					onLocation((BDLocation) obj);
				}
			});
		}
		mLocationUtil.requestLocation();
	}

	private void onLocation(BDLocation location) {
		final FullAddress address = toAddress(location);
		if (address == null) {
			return;
		}
		BaseDataHelper.get(mContext).saveLastAddress(address);
		// Copied before destory(), which clears mCallback.
		final IAddressSelectedCallback callback = mCallback;
		// 一次结果就够了
		destory();
		if (callback != null) {
			HANDLER.post(new Runnable() {
				@Override
				public void run() {
					callback.onSelected(address);
				}
			});
		}
	}

	/**
	 * 停止定位并放开回调
	 */
	public void destory() {
		if (mLocationUtil != null) {
			mLocationUtil.destory();
			mLocationUtil = null;
		}
		mCallback = null;
	}

	/**
	 * 定位结果的省、市；没有结果或没有省份时为 null
	 */
	static FullAddress toAddress(BDLocation location) {
		if (location == null || Util.isEmpty(location.getProvince())) {
			return null;
		}
		// Example: a result with a province but an empty city gives a FullAddress with a null city
		// item.
		AddressItem city = Util.isEmpty(location.getCity()) ? null : new AddressItem(location.getCity());
		return new FullAddress(new AddressItem(location.getProvince()), city);
	}

	/**
	 * 保存定位到的地址为“上次地址”（没有 Context 的调用方用）
	 */
	static void saveAddress(BDLocation location) {
		FullAddress address = toAddress(location);
		// Does nothing while LocalStorage has no Context.
		if (address != null && LocalStorage.getContext() != null) {
			BaseDataHelper.get(LocalStorage.getContext()).saveLastAddress(address);
		}
	}
}
