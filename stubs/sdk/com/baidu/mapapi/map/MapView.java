/*
 * Stand-in for the Baidu map SDK's MapView: a View that draws the map in its own coordinates
 * (a plain background with the cities of the stand-in's table), then the overlays, the
 * my-location layer and the info window. A drag pans the map; a tap hits the info window or a marker.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;
import com.baidu.standin.CityTable;

import java.util.List;

public class MapView extends View {
	private final BaiduMap mMap;
	private final float mDensity;
	private final int mTouchSlop;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mPaused;
	private boolean mDragging;
	private float mDownX, mDownY, mLastX, mLastY;

	public MapView(Context context) {
		super(context);
		mMap = new BaiduMap(this);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The stand-in draws no zoom buttons of its own (the app turns them off and has its own). */
	public void showZoomControls(boolean show) {
	}

	/** While paused the map ignores touches. */
	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
		postInvalidate();
	}

	/** Drops the overlays and the listeners. */
	public void onDestroy() {
		mPaused = true;
		mMap.clear();
		mMap.setOnMarkerClickListener(null);
		mMap.setOnMapStatusChangeListener(null);
	}

	// before the first layout the screen size stands in for the view's
	int mapWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int mapHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE6);
		drawCities(canvas);
		for (Overlay overlay : mMap.mOverlays) {
			overlay.draw(canvas, mMap);
		}
		drawMyLocation(canvas);
		RectF info = infoWindowRect();
		if (info != null) {
			canvas.drawBitmap(mMap.mInfoWindow.mBitmap.bitmap(), info.left, info.top, null);
		}
	}

	private void drawCities(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(12 * mDensity);
		for (CityTable.City city : CityTable.all()) {
			PointF p = mMap.toScreen(new LatLng(city.latitude, city.longitude));
			if (p.x < -100 || p.y < -20 || p.x > getWidth() + 20 || p.y > getHeight() + 20) {
				continue;
			}
			mPaint.setColor(0xFF8C8678);
			canvas.drawCircle(p.x, p.y, 3 * mDensity, mPaint);
			canvas.drawText(city.shortName(), p.x + 5 * mDensity, p.y + 4 * mDensity, mPaint);
		}
	}

	private void drawMyLocation(Canvas canvas) {
		MyLocationData data = mMap.mLocationData;
		if (!mMap.mLocationEnabled || data == null) {
			return;
		}
		MyLocationConfiguration config = mMap.mLocationConfig;
		PointF p = mMap.toScreen(new LatLng(data.mLatitude, data.mLongitude));
		// accuracy circle: metres -> degrees of latitude -> pixels
		float r = (float) (data.mAccuracy / 111320.0 * BaiduMap.scale(mMap.getMapStatus().zoom));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x303A7BD5);
		canvas.drawCircle(p.x, p.y, r, mPaint);
		if (config.mMode == LocationMode.COMPASS) {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(2 * mDensity);
			mPaint.setColor(0xFF8C8678);
			canvas.drawCircle(p.x, p.y, 24 * mDensity, mPaint);
		}
		if (config.mEnableDirection) {
			double a = Math.toRadians(data.mDirection);
			float len = 20 * mDensity;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3 * mDensity);
			mPaint.setColor(0xFF3A7BD5);
			canvas.drawLine(p.x, p.y, p.x + (float) Math.sin(a) * len, p.y - (float) Math.cos(a) * len, mPaint);
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
		mPaint.setColor(0xFF3A7BD5);
		canvas.drawCircle(p.x, p.y, 6 * mDensity, mPaint);
	}

	/** Where the info window is drawn: its bottom centre on its point, moved by its y offset. */
	private RectF infoWindowRect() {
		InfoWindow w = mMap.mInfoWindow;
		if (w == null || w.mPosition == null || w.mBitmap == null || w.mBitmap.bitmap() == null) {
			return null;
		}
		Bitmap b = w.mBitmap.bitmap();
		PointF p = mMap.toScreen(w.mPosition);
		float bottom = p.y + w.mYOffset;
		return new RectF(p.x - b.getWidth() / 2f, bottom - b.getHeight(), p.x + b.getWidth() / 2f, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPaused) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = mLastY = y;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mDragging = true;
				mMap.dragStart();
			}
			if (mDragging) {
				mMap.dragBy(x - mLastX, y - mLastY);
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mMap.dragEnd();
			} else {
				tap(x, y);
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mMap.dragEnd();
			}
			mDragging = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void tap(float x, float y) {
		RectF info = infoWindowRect();
		if (info != null && info.contains(x, y)) {
			if (mMap.mInfoWindow.mListener != null) {
				mMap.mInfoWindow.mListener.onInfoWindowClick();
			}
			return;
		}
		// the top-most marker under the tap
		List<Overlay> overlays = mMap.mOverlays;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && overlay.contains(x, y, mMap)) {
				if (mMap.mMarkerListener != null) {
					mMap.mMarkerListener.onMarkerClick((Marker) overlay);
				}
				return;
			}
		}
	}
}
