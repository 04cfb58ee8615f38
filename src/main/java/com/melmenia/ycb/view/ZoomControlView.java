/*
 * Inflates a zoom-in and a zoom-out button into a vertical layout and drives the BaiduMap given to
 * setBaiduMap. Each click applies a one-step zoom, reads the map's new level back, enables zoom-in
 * only below the maximum level and enables zoom-out only above the minimum. Clicks before a map is
 * set do nothing.
 */
package com.melmenia.ycb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.melmenia.ycb.lib.R;

/**
 * Zoom in / zoom out buttons for a BaiduMap; each is disabled at its end of the zoom range.
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {
	private BaiduMap mBaiduMap;
	private final View mZoomIn, mZoomOut;

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.zoom_control_layout, this);
		mZoomIn = findViewById(R.id.zoom_in);
		mZoomOut = findViewById(R.id.zoom_out);
		mZoomIn.setOnClickListener(this);
		mZoomOut.setOnClickListener(this);
	}

	public void setBaiduMap(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
		// The buttons take their states from the current zoom right away, so they are already
		// correct before the first click.
		refreshZoomButtonStatus(baiduMap.getMapStatus().zoom);
	}

	@Override
	public void onClick(View v) {
		if (mBaiduMap == null) {
			return;
		}
		mBaiduMap.setMapStatus(v == mZoomIn ? MapStatusUpdateFactory.zoomIn() : MapStatusUpdateFactory.zoomOut());
		refreshZoomButtonStatus(mBaiduMap.getMapStatus().zoom);
	}

	public void refreshZoomButtonStatus(float level) {
		// The zoom range comes from the map, so without one the states stay as they are.
		if (mBaiduMap != null) {
			mZoomIn.setEnabled(level < mBaiduMap.getMaxZoomLevel());
			mZoomOut.setEnabled(level > mBaiduMap.getMinZoomLevel());
		}
	}
}
