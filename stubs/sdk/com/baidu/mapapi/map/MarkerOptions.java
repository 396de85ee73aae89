// Stand-in for the Baidu map SDK's MarkerOptions: position, icon, title and anchor of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor icon;
	String title;
	float anchorX = 0.5f, anchorY = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float x, float y) {
		anchorX = x;
		anchorY = y;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		if (position == null || icon == null) throw new IllegalArgumentException("a marker needs a position and an icon");
		return new Marker(map, this);
	}
}
