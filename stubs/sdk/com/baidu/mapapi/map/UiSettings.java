// Stand-in for the Baidu map SDK's UiSettings: the map's gesture and compass switches.
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean compass = true, scroll = true, zoom = true, rotate = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public boolean isCompassEnabled() {
		return compass;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scroll = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scroll;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoom = enabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoom;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotate = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotate;
	}
}
