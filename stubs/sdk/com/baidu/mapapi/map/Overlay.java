// Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, with extra info and visibility.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
	private final BaiduMap map;
	private Bundle extraInfo;
	private boolean visible = true;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Only the flag changes: the real overlay disappears from the map, but here a hidden overlay
	 * stays in BaiduMap's list and is still returned by getOverlays.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
