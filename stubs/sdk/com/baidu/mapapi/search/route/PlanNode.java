/*
 * Stand-in for the Baidu search SDK's PlanNode: an end point of a route search.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	final LatLng mLocation;

	private PlanNode(LatLng location) {
		mLocation = location;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location);
	}
}
