/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch: plans a driving route between two located
 * PlanNodes as the straight line between them, one point about every 0.05 degrees. The answer
 * goes, on the main thread, to the listener that was set when drivingSearch() was called.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	/** false when the request lacks an end point or there is no listener */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final OnGetRoutePlanResultListener listener = mListener;
		if (option == null || option.mFrom == null || option.mTo == null || listener == null) {
			return false;
		}
		LatLng a = option.mFrom.mLocation;
		LatLng b = option.mTo.mLocation;
		final DrivingRouteResult result = new DrivingRouteResult();
		if (a == null || b == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			double span = Math.max(Math.abs(b.latitude - a.latitude), Math.abs(b.longitude - a.longitude));
			int steps = (int) Math.max(1, Math.min(200, Math.ceil(span / 0.05)));
			List<LatLng> points = new ArrayList<LatLng>();
			points.add(a);
			for (int i = 1; i < steps; i++) {
				double t = (double) i / steps;
				points.add(new LatLng(a.latitude + (b.latitude - a.latitude) * t,
						a.longitude + (b.longitude - a.longitude) * t));
			}
			points.add(b);
			result.mLines.add(new DrivingRouteLine(points));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}
}
