// Stand-in for the Baidu map SDK's WalkingRouteResult: the answer to a walking route search.
package com.baidu.mapapi.search.route;

public class WalkingRouteResult extends RouteResult<WalkingRouteLine> {
	WalkingRouteResult(ERRORNO error, WalkingRouteLine line) {
		super(error, line);
	}
}
