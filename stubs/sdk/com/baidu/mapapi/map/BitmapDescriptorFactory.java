/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory: makes marker / info-window bitmaps
 * from a drawable resource, a View or a Bitmap.
 */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.MeasureSpec;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	/** Draws the drawable (PNG or XML) at its own size, 48x48 when it has none. */
	public static BitmapDescriptor fromResource(int resId) {
		Resources res = SDKInitializer.getContext().getResources();
		Drawable drawable = res.getDrawable(resId);
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	/** Measures the view at its wanted size, lays it out and draws it; null for a null view. */
	public static BitmapDescriptor fromView(View view) {
		if (view == null) {
			return null;
		}
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
