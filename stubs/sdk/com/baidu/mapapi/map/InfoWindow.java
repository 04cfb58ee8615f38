/*
 * Stand-in for the Baidu map SDK's InfoWindow: a bitmap shown above a point of the map (its
 * bottom centre at the point, moved by yOffset pixels); a tap on it calls the listener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	final BitmapDescriptor mBitmap;
	final LatLng mPosition;
	final int mYOffset;
	final OnInfoWindowClickListener mListener;

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}
