/*
 * Stand-in for the Baidu search SDK's DrivingRouteLine: one driving route, the points from start
 * to end.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class DrivingRouteLine {
	private final List<LatLng> mPoints;

	DrivingRouteLine(List<LatLng> points) {
		mPoints = Collections.unmodifiableList(points);
	}

	/** start first, end last */
	public List<LatLng> getPoints() {
		return mPoints;
	}
}
