/*
 * Stand-in for the Baidu map SDK's MapView: a View that draws the map in its own coordinates
 * (a plain background with a lat/lng grid and the cities of the stand-in's table), then the
 * overlays, the my-location layer, the info window and, when shown, its own +/- zoom buttons.
 * A drag pans the map; a tap hits the zoom buttons, the info window or a marker.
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
	private boolean mZoomControlsShown = true;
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

	/** The map's own zoom buttons (shown unless turned off). */
	public void showZoomControls(boolean show) {
		mZoomControlsShown = show;
		postInvalidate();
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
		drawGrid(canvas);
		drawCities(canvas);
		for (Overlay overlay : mMap.mOverlays) {
			overlay.draw(canvas, mMap);
		}
		drawMyLocation(canvas);
		RectF info = infoWindowRect();
		if (info != null) {
			canvas.drawBitmap(mMap.mInfoWindow.mBitmap.bitmap(), info.left, info.top, null);
		}
		if (mZoomControlsShown) {
			drawZoomButton(canvas, zoomButtonRect(true), "+");
			drawZoomButton(canvas, zoomButtonRect(false), "-");
		}
	}

	private void drawGrid(Canvas canvas) {
		double s = BaiduMap.scale(mMap.getMapStatus().zoom);
		// a power of ten of degrees, lines at least 64 dp apart
		double step = Math.pow(10, Math.ceil(Math.log10(64 * mDensity / s)));
		LatLng topLeft = mMap.fromScreen(0, 0);
		LatLng bottomRight = mMap.fromScreen(getWidth(), getHeight());
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(0xFFDAD5C8);
		for (double lng = Math.floor(topLeft.longitude / step) * step; lng <= bottomRight.longitude; lng += step) {
			float x = mMap.toScreen(new LatLng(0, lng)).x;
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (double lat = Math.floor(bottomRight.latitude / step) * step; lat <= topLeft.latitude; lat += step) {
			float y = mMap.toScreen(new LatLng(lat, 0)).y;
			canvas.drawLine(0, y, getWidth(), y, mPaint);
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
		Bitmap custom = config.mCustomMarker != null ? config.mCustomMarker.bitmap() : null;
		if (custom != null) {
			canvas.drawBitmap(custom, p.x - custom.getWidth() / 2f, p.y - custom.getHeight() / 2f, null);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xFFFFFFFF);
			canvas.drawCircle(p.x, p.y, 8 * mDensity, mPaint);
			mPaint.setColor(0xFF3A7BD5);
			canvas.drawCircle(p.x, p.y, 6 * mDensity, mPaint);
		}
	}

	private void drawZoomButton(Canvas canvas, RectF rect, String sign) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0xE6FFFFFF);
		canvas.drawRect(rect, mPaint);
		mPaint.setColor(0xFF333333);
		mPaint.setTextSize(24 * mDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(sign, rect.centerX(), rect.centerY() + 8 * mDensity, mPaint);
		mPaint.setTextAlign(Paint.Align.LEFT);
	}

	/** Bottom right: "+" above "-", 40 dp squares. */
	private RectF zoomButtonRect(boolean zoomIn) {
		float size = 40 * mDensity;
		float margin = 8 * mDensity;
		float bottom = getHeight() - margin - (zoomIn ? size : 0);
		return new RectF(getWidth() - margin - size, bottom - size, getWidth() - margin, bottom);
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
		if (mZoomControlsShown && zoomButtonRect(true).contains(x, y)) {
			mMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			return;
		}
		if (mZoomControlsShown && zoomButtonRect(false).contains(x, y)) {
			mMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			return;
		}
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
