// Stand-in for the Baidu map SDK's Polyline: a line through points, made from PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> points;
	private final int color, width;

	Polyline(BaiduMap map, PolylineOptions options) {
		super(map);
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
		color = options.color;
		width = options.width;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}
