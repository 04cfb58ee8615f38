/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on the map (a marker or a line),
 * in order of zIndex.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
	int mZIndex;

	abstract void draw(Canvas canvas, BaiduMap map);

	/** Whether a tap at (x, y) in the map view's coordinates hits this overlay. */
	boolean contains(float x, float y, BaiduMap map) {
		return false;
	}
}
