/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map status (new centre, zoom
 * level, zoom step or a span to fit), applied by BaiduMap.setMapStatus / animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	LatLng target;
	float zoom = Float.NaN;
	float zoomBy;
	LatLng southWest;
	LatLng northEast;

	MapStatusUpdate() {
	}

	/** The status after this change, for a map of width x height pixels. */
	MapStatus apply(MapStatus status, int width, int height) {
		LatLng center = target != null ? target : status.target;
		float z = Float.isNaN(zoom) ? status.zoom + zoomBy : zoom;
		if (southWest != null && northEast != null) {
			center = new LatLng((southWest.latitude + northEast.latitude) / 2,
					(southWest.longitude + northEast.longitude) / 2);
			double dLat = Math.abs(northEast.latitude - southWest.latitude);
			double dLng = Math.abs(northEast.longitude - southWest.longitude);
			if (dLat > 0 || dLng > 0) {
				// largest zoom at which the span fills at most 80% of the view
				double fit = Math.min(dLng > 0 ? 0.8 * width / dLng : Double.MAX_VALUE,
						dLat > 0 ? 0.8 * height / dLat : Double.MAX_VALUE);
				z = (float) Math.floor(Math.log(fit * 360 / 256) / Math.log(2));
			}
		}
		z = Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, z));
		return new MapStatus(center, z);
	}
}
