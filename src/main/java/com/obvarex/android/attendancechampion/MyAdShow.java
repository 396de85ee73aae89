package com.obvarex.android.attendancechampion;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Ads are shown only when GP.isAdPermitable, 30 days after the first install. Only AdMob's
 * classes are in the app, so the kind argument (GP.AD_*) selects nothing else.
 */
public class MyAdShow {
	private static Context mContext;
	private static AdView adView;

	public static void init(Context context) {
		mContext = context;
	}

	public static void insertBanner(LinearLayout llBanner, int kind) {
		if (llBanner == null || !GP.isAdPermitable(mContext)) {
			return;
		}
		adView = new AdView(mContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(mContext.getString(R.string.banner_unit_id));
		llBanner.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Takes the banner away, as in landscape.
	 */
	public static void setNoBanner() {
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}

	public static void setBannerShow(LinearLayout llBanner, int kind) {
		if (adView == null) {
			insertBanner(llBanner, kind);
		} else if (adView.getParent() == null && llBanner != null) {
			llBanner.addView(adView);
		}
	}

	/**
	 * Shows an interstitial with the given probability, from 0 to 1.
	 */
	public static void displayInterstitialAd(float possibility) {
		if (GP.isAdPermitable(mContext) && Math.random() < possibility) {
			new ShowInterstitialAd(mContext).show();
		}
	}

	public static void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}
}
