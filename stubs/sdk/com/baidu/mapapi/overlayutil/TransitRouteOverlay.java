// Stand-in for the Baidu map SDK's TransitRouteOverlay: draws a TransitRouteLine on a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

public class TransitRouteOverlay extends RouteOverlay<TransitRouteLine> {
	public TransitRouteOverlay(BaiduMap map) {
		super(map);
	}
}
