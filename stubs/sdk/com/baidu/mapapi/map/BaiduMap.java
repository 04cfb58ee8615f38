/*
 * Stand-in for the Baidu map SDK's BaiduMap: the controller of a MapView. It holds the map status
 * (centre, zoom), the overlays, the info window and the my-location layer, projects lat/lng
 * linearly around the centre (256 * 2^zoom pixels per 360 degrees) and calls its listeners when
 * the status changes and when a marker is tapped.
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	static final float MIN_ZOOM = 3;
	static final float MAX_ZOOM = 21;
	// until told otherwise the map shows central Beijing
	private static final LatLng DEFAULT_CENTER = new LatLng(39.915, 116.404);

	private final MapView mView;
	private MapStatus mStatus = new MapStatus(DEFAULT_CENTER, 12);
	private OnMapStatusChangeListener mStatusListener;
	OnMarkerClickListener mMarkerListener;
	final List<Overlay> mOverlays = new ArrayList<Overlay>();
	InfoWindow mInfoWindow;
	boolean mLocationEnabled;
	MyLocationData mLocationData;
	MyLocationConfiguration mLocationConfig = new MyLocationConfiguration(LocationMode.NORMAL, true, null);

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		/** true when the click was handled */
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		mView = view;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			changeStatus(update.apply(mStatus, mView.mapWidth(), mView.mapHeight()));
		}
	}

	/** Applied at once, like setMapStatus (the stand-in does not animate). */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mStatusListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerListener = listener;
	}

	/** Overlays are drawn by rising zIndex, equal ones in the order added. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		int i = mOverlays.size();
		while (i > 0 && mOverlays.get(i - 1).mZIndex > overlay.mZIndex) {
			i--;
		}
		mOverlays.add(i, overlay);
		mView.postInvalidate();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		mOverlays.clear();
		mInfoWindow = null;
		mView.postInvalidate();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		mInfoWindow = infoWindow;
		mView.postInvalidate();
	}

	public void hideInfoWindow() {
		mInfoWindow = null;
		mView.postInvalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mLocationEnabled = enabled;
		mView.postInvalidate();
	}

	/** In FOLLOWING and COMPASS mode the map is centred on the new position. */
	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
		if (data != null && mLocationEnabled && mLocationConfig.mMode != LocationMode.NORMAL) {
			changeStatus(new MapStatus(new LatLng(data.mLatitude, data.mLongitude), mStatus.zoom));
		} else {
			mView.postInvalidate();
		}
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config != null ? config : new MyLocationConfiguration(LocationMode.NORMAL, true, null);
		mView.postInvalidate();
	}

	/** pixels per degree at a zoom level */
	static double scale(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	PointF toScreen(LatLng p) {
		double s = scale(mStatus.zoom);
		return new PointF((float) (mView.mapWidth() / 2.0 + (p.longitude - mStatus.target.longitude) * s),
				(float) (mView.mapHeight() / 2.0 - (p.latitude - mStatus.target.latitude) * s));
	}

	LatLng fromScreen(float x, float y) {
		double s = scale(mStatus.zoom);
		return new LatLng(mStatus.target.latitude - (y - mView.mapHeight() / 2.0) / s,
				mStatus.target.longitude + (x - mView.mapWidth() / 2.0) / s);
	}

	private void changeStatus(MapStatus status) {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
		mStatus = status;
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(status);
			mStatusListener.onMapStatusChangeFinish(status);
		}
		mView.postInvalidate();
	}

	// a drag on the map view: start, a move per touch move, finish

	void dragStart() {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeStart(mStatus);
		}
	}

	void dragBy(float dx, float dy) {
		mStatus = new MapStatus(fromScreen(mView.mapWidth() / 2f - dx, mView.mapHeight() / 2f - dy), mStatus.zoom);
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChange(mStatus);
		}
		mView.postInvalidate();
	}

	void dragEnd() {
		if (mStatusListener != null) {
			mStatusListener.onMapStatusChangeFinish(mStatus);
		}
	}
}
