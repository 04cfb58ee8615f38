/*
 * Stand-in for the Baidu location SDK's BDLocation: one location answer. getLocType() is 161 for
 * a fix, 62 when there is none (then the position is 0,0 and the address parts are null).
 */
package com.baidu.location;

public class BDLocation {
	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;
	private final float mRadius;
	private final String mProvince;
	private final String mCity;
	private final String mAddrStr;

	BDLocation(int locType, double latitude, double longitude, float radius, String province, String city,
			String addrStr) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mProvince = province;
		mCity = city;
		mAddrStr = addrStr;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** accuracy in metres */
	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
