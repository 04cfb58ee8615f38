/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the interval of continuous
 * updates (scanSpan in ms; below 1000 = one answer per start) and whether answers carry the
 * province, city and address.
 */
package com.baidu.location;

public class LocationClientOption {
	int mScanSpan;
	boolean mIsNeedAddress;

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
