/*
 * Stand-in for the Baidu map SDK's MarkerOptions: builds a Marker (position and icon required).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Builds a Marker from only a position, icon, extra info, zIndex and draggable flag, and throws
 * when the position or icon is missing; unlike the Baidu SDK's MarkerOptions, this one has no
 * anchor setter.
 */
public class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private Bundle mExtraInfo;
	private int mZIndex;
	private boolean mDraggable;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPosition == null || mIcon == null) {
			throw new IllegalArgumentException("a marker needs a position and an icon");
		}
		Marker marker = new Marker(mPosition, mIcon, mExtraInfo, mDraggable);
		marker.mZIndex = mZIndex;
		return marker;
	}
}
