// Stand-in for Google Play services ads' AdView: a banner view the ad service never fills, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/** No ad is served and no listener is set by the app, so nothing follows a load. */
	public void loadAd(AdRequest request) {
	}

	/** Nothing was loaded, so there is nothing to release. */
	public void destroy() {
	}
}
