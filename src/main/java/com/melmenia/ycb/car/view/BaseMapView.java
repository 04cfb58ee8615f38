/*
 * Wraps a Baidu MapView in a RelativeLayout and adds location tracking, markers with info windows,
 * and driving routes between two addresses or points. The constructors call init, which builds the
 * map at zoom 14 and makes this view its status-change and marker-click listener. Location fixes
 * go from LocationUtil into locationCallback, which passes them to the caller's callback, moves
 * the my-location dot and centres the map on the first fix. Address search geocodes the start and
 * end separately; each listener stores its coordinate and starts the driving search once both
 * fields are set, and the route result is drawn as an overlay. The host forwards onPause, onResume
 * and onDestroy so that the MapView and the searches follow its lifecycle.
 */
package com.melmenia.ycb.car.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.lib.R;
import com.melmenia.ycb.util.LocationUtil;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.ZoomControlView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Serves as its own listener for marker clicks, map clicks, route results and map status; init
 * registers it for marker clicks and status changes, and search(LatLng, LatLng) registers it for
 * route results.
 */
public class BaseMapView extends RelativeLayout implements OnMarkerClickListener, OnMapClickListener,
		OnGetRoutePlanResultListener, OnMapStatusChangeListener {
	protected Context mContext;
	protected MapView mMapView;
	protected BaiduMap mBaiduMap;
	/**
	 * Applied once in init, before the MapView is added to the layout.
	 */
	private final float DEFAULT_ZOOM = 14;
	private LocationUtil mLocationUtil;
	private BitmapDescriptor markerIcon;
	private ZoomControlView mZoomControlView;
	private ICallback locCallback;
	private Button mButton;

	public BaseMapView(Context context) {
		this(context, null);
	}

	public BaseMapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void init() {
		mMapView = new MapView(mContext);
		mBaiduMap = mMapView.getMap();
		// The my-location layer must be on for the setMyLocationData calls in locationCallback to
		// show a dot.
		mBaiduMap.setMyLocationEnabled(true);
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(DEFAULT_ZOOM);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setOnMapStatusChangeListener(this);
		// The built-in zoom buttons are hidden; an external ZoomControlView set through
		// setZoomControllView is refreshed in onMapStatusChange instead.
		mMapView.showZoomControls(false);
		mBaiduMap.setOnMarkerClickListener(this);
		addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The first non-null fix in locationCallback clears this flag, so the map recentres once and
	 * later fixes move only the location dot.
	 */
	private boolean isFirstLoc = true;// 是否首次定位
	/**
	 * getLocation(ImageView) cycles this through NORMAL, FOLLOWING, COMPASS and back to NORMAL.
	 */
	private LocationMode mCurrentMode = LocationMode.NORMAL;

	/**
	 * The first call creates LocationUtil with a scan span of 5000 and starts it; later calls only
	 * ask for a new fix. Results arrive in locationCallback.
	 */
	public void getLocation() {
		if (mLocationUtil == null) {
			mLocationUtil = new LocationUtil(mContext, locationCallback);
			mLocationUtil.setScanSpan(5000).init();
		} else {
			mLocationUtil.requestLocation();
		}
	}

	/**
	 * The first call creates the location helper and requests a fix, leaving the mode alone. Each
	 * later call moves to the next mode and requests a fix.
	 */
	public void getLocation(ImageView btn) {
		if (mLocationUtil == null) {
			mLocationUtil = new LocationUtil(mContext, locationCallback);
			mLocationUtil.setScanSpan(5000).init();
		} else {
			// Example: on the second call in NORMAL the mode becomes FOLLOWING with the follow
			// icon, the third gives COMPASS and the fourth gives NORMAL again. The icon shows the
			// mode now in effect.
			switch (mCurrentMode) {
			case NORMAL:
				btn.setImageResource(R.drawable.follow);
				mCurrentMode = LocationMode.FOLLOWING;
				// Passing true turns on direction display, and passing null keeps the library's
				// default location icon.
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
				break;
			case FOLLOWING:
				btn.setImageResource(R.drawable.compass);
				mCurrentMode = LocationMode.COMPASS;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
				break;
			case COMPASS:
				btn.setImageResource(R.drawable.loc);
				mCurrentMode = LocationMode.NORMAL;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
				break;
			default:
				break;
			}
			mLocationUtil.requestLocation();
		}
	}

	public void setZoomControllView(ZoomControlView zoomControlView) {
		mZoomControlView = zoomControlView;
	}

	public MapView getMapView() {
		return mMapView;
	}

	/**
	 * A null point adds nothing. The icon descriptor is made once, shared with addMarkers and
	 * recycled in destory, and the bundle becomes extra info that onMarkerClick reads.
	 */
	public void addMarker(LatLng latLng, Bundle bundle) {
		if (latLng != null) {
			if (markerIcon == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
			}
			MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon);
			if (bundle != null) {
				options.extraInfo(bundle);
			}
			mBaiduMap.addOverlay(options);
		}
	}

	/**
	 * Each map entry yields one marker, and a null or empty map adds nothing. HashMap order is
	 * unspecified, so markers are not added in the caller's insertion order.
	 */
	public void addMarkers(HashMap<LatLng, Bundle> maps) {
		if (maps != null && !maps.isEmpty()) {
			Set<LatLng> sets = maps.keySet();

			Iterator<LatLng> iterator = sets.iterator();
			if (markerIcon == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
			}
			while (iterator.hasNext()) {
				LatLng latLng = iterator.next();
				Bundle bundle = maps.get(latLng);
				MarkerOptions options = new MarkerOptions().position(latLng).icon(markerIcon).extraInfo(bundle);
				mBaiduMap.addOverlay(options);
			}
		}
	}

	private LatLng startLatLng;
	private LatLng endLatLng;

	/**
	 * Only starts geocoding; the route request follows later in the listeners. A null address
	 * skips that side and leaves its stored coordinate as it was.
	 */
	public void search(String startAddress, String endAddress) {
		if (startAddress != null) {
			getGeoCodeResult(startAddress, true);
		}
		if (endAddress != null) {
			getGeoCodeResult(endAddress, false);
		}
	}

	/**
	 * Clears every overlay, including markers and geocoded pins, before asking for a driving
	 * route; the answer comes to onGetDrivingRouteResult.
	 */
	public void search(LatLng startLatLng, LatLng endLatLng) {
		if (mRouteSearch == null) {
			mRouteSearch = RoutePlanSearch.newInstance();
			mRouteSearch.setOnGetRoutePlanResultListener(this);
		}
		mBaiduMap.clear();
		PlanNode stNode = PlanNode.withLocation(startLatLng);
		PlanNode enNode = PlanNode.withLocation(endLatLng);
		mRouteSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
	}

	private RoutePlanSearch mRouteSearch = null;

	/**
	 * Both geocoders are created together on first use, so a non-null mGeoCoder means mEndGeoCoder
	 * is also set, which destory relies on.
	 */
	private void getGeoCodeResult(String address, boolean isStart) {
		if (mGeoCoder == null) {
			mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(startListener);
			// A geocoder answers only the listener it holds, so the end address has its own.
			mEndGeoCoder = GeoCoder.newInstance();
			mEndGeoCoder.setOnGetGeoCodeResultListener(endListener);
		}
		(isStart ? mGeoCoder : mEndGeoCoder).geocode(new GeoCodeOption().city("").address(address));
	}

	private GeoCoder mGeoCoder, mEndGeoCoder;
	private OnGetGeoCoderResultListener startListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Util.showToast(mContext, "没有搜索到出发地址");
				return;
			}
			// Pins and pans to the start; the route is requested here only if the end is already
			// known, otherwise endListener requests it. The route search then clears this pin.
			startLatLng = result.getLocation();
			if (startLatLng != null) {
				 moveToLatLan(result.getLocation(),
				 false);
				 if (endLatLng != null) {
				 BaseMapView.this.search(startLatLng, endLatLng);
				 }
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Util.showToast(mContext, "没有搜索到出发地址");
				return;
			}
			// Handles a reverse result like the forward one, but without a pin or a pan.
			startLatLng = result.getLocation();
			if (startLatLng != null && endLatLng != null) {
				search(startLatLng, endLatLng);
			}
		}
	};

	private OnGetGeoCoderResultListener endListener = new OnGetGeoCoderResultListener() {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {

			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Util.showToast(mContext, "没有搜索到目的地址");
				return;
			}
			// Stores the destination without a pin, so the route request comes from whichever
			// geocode answers second.
			endLatLng = result.getLocation();
			if (startLatLng != null && endLatLng != null) {
				search(startLatLng, endLatLng);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
				Util.showToast(mContext, "没有搜索到目的地址");
				return;
			}
			endLatLng = result.getLocation();
			if (startLatLng != null && endLatLng != null) {
				search(startLatLng, endLatLng);
			}
		}
	};

	/**
	 * Removes every overlay at once, markers and route alike.
	 */
	public void clearOverlay() {
		mBaiduMap.clear();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onDestroy() {
		destory();
	}

	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Hides any info window that onMarkerClick opened.
		mBaiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		// markers added without extra info carry no info window data
		if (bundle == null) {
			return false;
		}
		// A missing or zero layout_id selects one reused plain Button; any other id inflates a new
		// view on each click.
		int layoutId = bundle.getInt("layout_id", 0);
		View view = null;
		if (layoutId == 0) {
			if (mButton == null) {
				mButton = new Button(mContext);
			}
			view = mButton;
		} else {
			view = LayoutInflater.from(mContext).inflate(layoutId, null);
		}

		// The window is a bitmap snapshot of the view, so the view's own widgets get no touches.
		BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
		// The window is anchored at the bundle's lat_lng entry, not at the marker's position, with
		// -47 as its vertical pixel offset; tapping it hides it.
		InfoWindow infoWindow = new InfoWindow(descriptor, (LatLng) bundle.get("lat_lng"), -47,
				new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();
					}
				});
		mBaiduMap.showInfoWindow(infoWindow);
		// Returning true consumes the click.
		return true;
	}

	/**
	 * 路径规化回调
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// A null result or any error shows this toast; an ambiguous address also shows a second,
		// more specific toast.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Util.showToast(mContext, "抱歉，未找到结果");
		}
		if (result == null) {
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			Util.showToast(mContext, "抱歉，起始地址有歧义");
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOverlay overlay = new DrivingRouteOverlay(mBaiduMap);
			// Once a route is drawn, marker clicks go to the overlay and no longer reach
			// onMarkerClick.
			mBaiduMap.setOnMarkerClickListener(overlay);
			// Only the first route line is drawn, and zoomToSpan fits the camera around it.
			overlay.setData(result.getRouteLines().get(0));
			overlay.addToMap();
			overlay.zoomToSpan();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {

	}

	public void setLoctionCallback(ICallback callback) {
		this.locCallback = callback;
	}

	/**
	 * Passes every result, null included, to the caller's callback before the null check, then
	 * updates the location layer with a constant direction of 100.
	 */
	private ICallback locationCallback = new ICallback() {

		@Override
		public void callBack(Object obj) {
			if (locCallback != null) {
				locCallback.callBack(obj);
			}
			if (obj == null || mMapView == null) {
				return;
			}
			BDLocation location = (BDLocation) obj;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				moveToLatLan(latLng, true);
			}
		}
	};

	/**
	 * With false, adds a pin with a new icon descriptor, not the shared markerIcon, at z-index 9
	 * and then pans; with true it only pans, since the location layer already draws the dot.
	 */
	private void moveToLatLan(LatLng latLng, boolean isLoction) {
		if (!isLoction) {
			OverlayOptions marker = new MarkerOptions().position(latLng)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)).zIndex(9).draggable(false);
			mBaiduMap.addOverlay(marker);
		}
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Stops location updates, frees the shared icon and the route and address searches. Overlays
	 * are cleared before the MapView is destroyed.
	 */
	public void destory() {
		if (mLocationUtil != null) {
			mLocationUtil.destory();
		}
		if (mRouteSearch != null) {
			mRouteSearch.destroy();
		}
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
			// Created together with mGeoCoder in getGeoCodeResult, so the single null check covers
			// both.
			mEndGeoCoder.destroy();
		}
		if (markerIcon != null) {
			markerIcon.recycle();
		}
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		System.gc();
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		// Called repeatedly while the map moves; passes the current zoom so that the external
		// control's button state follows it.
		if (mZoomControlView != null) {
			mZoomControlView.refreshZoomButtonStatus(mapStatus.zoom);
		}
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}
}
