/*
 * Full-screen map that forwards resume, pause and destroy to BaseMapView and connects a
 * ZoomControlView to the underlying map. On the first resume it reads the start_address and
 * end_address extras and then plans a route, searches one address or locates the user. The locate
 * button runs location again.
 */
package com.melmenia.ycb.car.activity;

import android.view.View;
import android.widget.ImageView;

import com.melmenia.ycb.car.view.BaseMapView;
import com.melmenia.ycb.config.ICallback;
import com.melmenia.ycb.util.Util;
import com.melmenia.ycb.view.ZoomControlView;
import com.garrolio.driver.R;

public class MapActivity extends BaseActivity {
	private BaseMapView mMapView;
	private boolean isSearched = false;
	private ICallback loctionCallback = new ICallback() {

		@Override
		public void callBack(Object arg) {
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.mapview);
		mMapView = (BaseMapView) findViewById(R.id.bmapView);
		ZoomControlView zoomControlView = (ZoomControlView) findViewById(R.id.zoom_control);
		mMapView.setZoomControllView(zoomControlView);
		mMapView.setLoctionCallback(loctionCallback);
		zoomControlView.setBaiduMap(mMapView.getMapView().getMap());
	}

	@Override
	protected void init() {
		setTitle(com.melmenia.ycb.lib.R.string.map);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// isSearched makes this block run once per instance, so later resumes do not search again.
		// Both extras plan a route; neither locates the user; exactly one, e.g. only end_address,
		// searches that address with null as the second argument.
		if (!isSearched) {
			isSearched = true;
			String startString = getIntent().getStringExtra("start_address");
			String endString = getIntent().getStringExtra("end_address");
			if (startString != null && endString != null) {
				Util.showToast(mActivity, "正在规划路线中,请耐心等候...");
				mMapView.search(startString, endString);

			} else if (startString == null && endString == null) {
				mMapView.getLocation();
			} else {
				String address = startString == null ? endString : startString;
				mMapView.search(address, null);
			}

		}
		super.onResume();
	}

	private String[] getCityFromAddress(String _address) {

		String city = "市";
		String province = "省";
		String ads = _address.substring(0, _address.indexOf(city));

		String[] address2 = new String[2];
		address2[0] = ads.contains(province) ? ads.substring(
				ads.indexOf(province) + 1, ads.length()) : ads;

		address2[1] = _address.replace(ads, "");

		return address2;
	}

	/**
	 * The cast means this handler must be bound to an ImageView.
	 */
	public void loction(View v) {
		mMapView.getLocation((ImageView) v);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

}
