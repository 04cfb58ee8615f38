/*
 * Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context that the map
 * stand-in needs to load resources (BitmapDescriptorFactory.fromResource).
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize; fails when the SDK was not initialized. */
	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) was not called");
		}
		return sContext;
	}
}
