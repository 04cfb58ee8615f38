/*
 * Stand-in for the Baidu search SDK's GeoCodeResult: the position of a geocoded address.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	LatLng mLocation;

	GeoCodeResult() {
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
