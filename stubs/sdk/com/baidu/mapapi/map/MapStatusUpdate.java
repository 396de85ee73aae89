// Stand-in for the Baidu map SDK's MapStatusUpdate: a camera change, applied by BaiduMap to its current status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	private final LatLng target;
	private final float zoom, zoomBy;
	private final LatLngBounds bounds;
	private final int width, height;

	/** A null target or NaN zoom keeps the current one; zoomBy is added to a kept zoom. */
	MapStatusUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
	}

	MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
		LatLng t = target;
		float z = zoom;
		if (bounds != null) {
			t = bounds.getCenter();
			z = fitZoom(width > 0 ? width : viewWidth, height > 0 ? height : viewHeight);
		}
		if (t == null) t = current.target;
		if (Float.isNaN(z)) z = current.zoom + zoomBy;
		return new MapStatus(t, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z)));
	}

	/** The largest zoom at which the bounds fit in w x h pixels (Web Mercator, 256 px tiles). */
	private float fitZoom(int w, int h) {
		double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double dy = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
		return (float) (Math.log(Math.min(w / dx, h / dy) / Projection.TILE) / Math.log(2));
	}
}
