// Stand-in for the Baidu map SDK's DrivingRouteResult: the answer to a driving route search.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult extends RouteResult<DrivingRouteLine> {
	DrivingRouteResult(ERRORNO error, DrivingRouteLine line) {
		super(error, line);
	}
}
