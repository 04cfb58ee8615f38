/*
 * Stand-in for the Baidu map SDK's Marker: an icon on the map whose bottom centre sits on its
 * position; a tap on it goes to the map's OnMarkerClickListener.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	final LatLng mPosition;
	final BitmapDescriptor mIcon;
	final Bundle mExtraInfo;
	// kept as given; markers are not dragged in this stand-in
	final boolean mDraggable;

	Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo, boolean draggable) {
		mPosition = position;
		mIcon = icon;
		mExtraInfo = extraInfo;
		mDraggable = draggable;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		Bitmap b = mIcon.bitmap();
		if (b != null) {
			PointF p = map.toScreen(mPosition);
			canvas.drawBitmap(b, p.x - b.getWidth() / 2f, p.y - b.getHeight(), null);
		}
	}

	@Override
	boolean contains(float x, float y, BaiduMap map) {
		Bitmap b = mIcon.bitmap();
		if (b == null) {
			return false;
		}
		PointF p = map.toScreen(mPosition);
		return Math.abs(x - p.x) <= b.getWidth() / 2f && y <= p.y && y >= p.y - b.getHeight();
	}
}
