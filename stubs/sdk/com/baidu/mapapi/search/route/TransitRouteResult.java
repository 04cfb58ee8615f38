/*
 * Stand-in for the Baidu search SDK's TransitRouteResult: the answer type of the listener's
 * transit callback (the stand-in plans driving routes only, so it never sends one).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {

	TransitRouteResult() {
	}
}
