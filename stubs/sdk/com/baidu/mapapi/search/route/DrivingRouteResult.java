/*
 * Stand-in for the Baidu search SDK's DrivingRouteResult: the routes found (one in the stand-in).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
	final List<DrivingRouteLine> mLines = new ArrayList<DrivingRouteLine>();

	DrivingRouteResult() {
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
