/*
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the answer type of the listener's
 * reverse-geocode callback (the stand-in offers no reverse geocoding, so it never sends one).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	LatLng mLocation;

	ReverseGeoCodeResult() {
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
