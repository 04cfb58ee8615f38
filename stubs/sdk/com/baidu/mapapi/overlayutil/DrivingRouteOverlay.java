/*
 * Stand-in for the Baidu map SDK's DrivingRouteOverlay: draws a driving route on a BaiduMap as a
 * line with a start marker (green) and an end marker (red), and fits the map to it.
 */
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap mBaiduMap;
	private DrivingRouteLine mRouteLine;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();

	public DrivingRouteOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(DrivingRouteLine routeLine) {
		mRouteLine = routeLine;
	}

	/** Adds the line and the start and end markers (nothing without data). */
	public void addToMap() {
		if (mRouteLine == null || mRouteLine.getPoints().size() < 2) {
			return;
		}
		List<LatLng> points = mRouteLine.getPoints();
		mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions().points(points).color(0xCC3A7BD5).width(10)));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(0)).icon(endIcon(0xFF2E9E44))
				.zIndex(10)));
		mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
				.icon(endIcon(0xFFD93A3A)).zIndex(10)));
	}

	/** Centres the map on the route at the largest zoom that shows it whole. */
	public void zoomToSpan() {
		if (mRouteLine == null || mRouteLine.getPoints().isEmpty()) {
			return;
		}
		double south = 90, north = -90, west = 180, east = -180;
		for (LatLng p : mRouteLine.getPoints()) {
			south = Math.min(south, p.latitude);
			north = Math.max(north, p.latitude);
			west = Math.min(west, p.longitude);
			east = Math.max(east, p.longitude);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLng(south, west), new LatLng(north,
				east)));
	}

	/** Claims the clicks on its own start and end markers. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlays.contains(marker);
	}

	// a pin: a coloured disc with a white centre, 32x32
	private static BitmapDescriptor endIcon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		canvas.drawCircle(16, 16, 15, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(16, 16, 6, paint);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
