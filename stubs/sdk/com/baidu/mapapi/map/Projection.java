// Stand-in for the Baidu map SDK's Projection: converts between LatLng and screen pixels with Web Mercator, the map status centre at the view centre.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	static final double TILE = 256;

	private final LatLng center;
	private final double world;
	private final int width, height;

	Projection(MapStatus status, int width, int height) {
		center = status.target;
		world = TILE * Math.pow(2, status.zoom);
		this.width = width;
		this.height = height;
	}

	/** Mercator y as a fraction of the world height, 0 at the top. */
	static double mercatorY(double latitude) {
		double r = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round((point.longitude - center.longitude) / 360 * world + width / 2.0),
				(int) Math.round((mercatorY(point.latitude) - mercatorY(center.latitude)) * world + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double y = mercatorY(center.latitude) + (point.y - height / 2.0) / world;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
				center.longitude + (point.x - width / 2.0) / world * 360);
	}
}
