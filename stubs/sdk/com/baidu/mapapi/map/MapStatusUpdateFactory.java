/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory: builds map status changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newLatLng(LatLng latLng) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.target = latLng;
		return u;
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoom = zoom;
		return u;
	}

	public static MapStatusUpdate zoomIn() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoomBy = 1;
		return u;
	}

	public static MapStatusUpdate zoomOut() {
		MapStatusUpdate u = new MapStatusUpdate();
		u.zoomBy = -1;
		return u;
	}

	/** Centres the map on the box of the two corners, at the largest zoom that shows it whole. */
	public static MapStatusUpdate newLatLngBounds(LatLng southWest, LatLng northEast) {
		MapStatusUpdate u = new MapStatusUpdate();
		u.southWest = southWest;
		u.northEast = northEast;
		return u;
	}
}
