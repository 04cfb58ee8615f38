/*
 * Stand-in for the Baidu map SDK's PolylineOptions: builds a line through points (at least two),
 * used by the route overlay.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;
	private int mColor = 0xFF3A7BD5;
	private int mWidth = 8;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	/** ARGB colour */
	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	/** width in pixels */
	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPoints == null || mPoints.size() < 2) {
			throw new IllegalArgumentException("a polyline needs at least two points");
		}
		return new Polyline(new ArrayList<LatLng>(mPoints), mColor, mWidth);
	}
}
