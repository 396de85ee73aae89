// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles are drawn) that owns one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is drawn by the stand-in, so there are no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** The stand-in holds no native map, so there is nothing to release. */
	public void onDestroy() {
	}
}
