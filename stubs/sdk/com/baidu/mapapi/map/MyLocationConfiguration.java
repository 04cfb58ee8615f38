/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the device's
 * position. NORMAL only draws it; FOLLOWING also keeps the map centred on it; COMPASS follows it
 * and draws a compass ring around it.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	final LocationMode mMode;
	final boolean mEnableDirection;

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	/** the stand-in always draws the default blue dot, so customMarker is not kept */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		mMode = mode == null ? LocationMode.NORMAL : mode;
		mEnableDirection = enableDirection;
	}
}
