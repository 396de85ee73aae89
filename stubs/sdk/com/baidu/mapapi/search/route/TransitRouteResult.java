// Stand-in for the Baidu map SDK's TransitRouteResult: the answer to a bus route search.
package com.baidu.mapapi.search.route;

public class TransitRouteResult extends RouteResult<TransitRouteLine> {
	TransitRouteResult(ERRORNO error, TransitRouteLine line) {
		super(error, line);
	}
}
