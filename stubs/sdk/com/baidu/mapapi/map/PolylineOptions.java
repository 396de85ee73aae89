// Stand-in for the Baidu map SDK's PolylineOptions: points, colour and width of a line to add. The points are copied when the line is added.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	List<LatLng> points;
	int color = 0xFF000000;
	int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		if (points == null || points.size() < 2) throw new IllegalArgumentException("a polyline needs at least 2 points");
		return new Polyline(map, this);
	}
}
