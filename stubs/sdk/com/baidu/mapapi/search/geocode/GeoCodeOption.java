/*
 * Stand-in for the Baidu search SDK's GeoCodeOption: a geocode request (an address, and a city
 * that is used when the address names no place the stand-in knows).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String mCity;
	String mAddress;

	public GeoCodeOption city(String city) {
		mCity = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}
