// Stand-in for the Baidu map SDK's MapPoi: the point of interest passed to OnMapClickListener.onMapPoiClick. The stand-in map has no POIs.
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
