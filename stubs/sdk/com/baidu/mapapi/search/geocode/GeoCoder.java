/*
 * Stand-in for the Baidu search SDK's GeoCoder: geocodes an address from the stand-in's city
 * table. An address that names a city (or else a province) of the table gets that city's
 * position; any other gets RESULT_NOT_FOUND. The answer goes, on the main thread, to the listener
 * that was set when geocode() was called.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.CityTable;

public class GeoCoder {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	/** false when there is no request or no listener to answer */
	public boolean geocode(GeoCodeOption option) {
		final OnGetGeoCoderResultListener listener = mListener;
		if (option == null || listener == null) {
			return false;
		}
		CityTable.City city = CityTable.find(option.mAddress);
		if (city == null) {
			city = CityTable.find(option.mCity);
		}
		final GeoCodeResult result = new GeoCodeResult();
		if (city == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.mLocation = new LatLng(city.latitude, city.longitude);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetGeoCodeResult(result);
			}
		});
		return true;
	}
}
