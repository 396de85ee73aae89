// Part of the stand-in for the Baidu map SDK's route overlays (overlayutil): draws a route line as one polyline and fits the camera to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;

public abstract class RouteOverlay<L extends RouteLine> implements BaiduMap.OnMarkerClickListener {
	private final BaiduMap map;
	private L line;
	private Overlay polyline;

	RouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(L line) {
		this.line = line;
	}

	public void addToMap() {
		removeFromMap();
		if (line != null) polyline = map.addOverlay(new PolylineOptions().points(line.getWayPoints()).color(0xAA3366FF).width(10));
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
	}

	public void zoomToSpan() {
		if (polyline == null) return;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : line.getWayPoints()) builder.include(point);
		map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/** The overlay adds no markers of its own, so it consumes no marker click. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
