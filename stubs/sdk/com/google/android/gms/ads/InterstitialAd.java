// Stand-in for Google Play services ads' InterstitialAd: every load fails (reported on the main looper), so it is never loaded and never shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		final int errorCode = AdRequest.errorFor(adUnitId);
		handler.post(new Runnable() {
			public void run() {
				if (adListener != null) adListener.onAdFailedToLoad(errorCode);
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
