/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the bitmap of a marker or info window.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** A bitmap that can still be drawn, else null. */
	Bitmap bitmap() {
		return mBitmap == null || mBitmap.isRecycled() ? null : mBitmap;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
