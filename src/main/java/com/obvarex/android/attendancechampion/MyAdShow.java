/*
 * Keeps one static context and a stack of banners. insertBanner adds a banner to a layout and to
 * the stack; the other calls look up the front banner and, on the way, destroy and drop those
 * whose activity is finishing. init must run before any other call, since every ad check and new
 * view uses the stored context.
 */
package com.obvarex.android.attendancechampion;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads are shown only when GP.isAdPermitable, 30 days after the first install. Only AdMob's
 * classes are in the app, so the kind argument (GP.AD_*) selects nothing else. Each screen gets a
 * banner of its own; setNoBanner and setBannerShow act on the banner of the screen in front.
 */
public class MyAdShow {
	private static Context mContext;
	/** The banners in the order they were made; a closed screen's banner is dropped. */
	private static final List<AdView> banners = new ArrayList<AdView>();

	public static void init(Context context) {
		mContext = context;
	}

	public static void insertBanner(LinearLayout llBanner, int kind) {
		if (llBanner == null || !GP.isAdPermitable(mContext)) {
			return;
		}
		AdView adView = new AdView(mContext);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(mContext.getString(R.string.banner_unit_id));
		llBanner.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		banners.add(adView);
	}

	/** The banner of the screen in front: the last one made whose screen is not finishing. */
	private static AdView frontBanner() {
		// The walk starts at the newest banner, and a context that is not an Activity counts as
		// live.
		for (int i = banners.size() - 1; i >= 0; i--) {
			Context context = banners.get(i).getContext();
			if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
				return banners.get(i);
			}
			banners.remove(i).destroy();
		}
		return null;
	}

	/**
	 * Takes the banner away, as in landscape.
	 */
	public static void setNoBanner() {
		AdView adView = frontBanner();
		if (adView != null && adView.getParent() != null) {
			((ViewGroup) adView.getParent()).removeView(adView);
		}
	}

	public static void setBannerShow(LinearLayout llBanner, int kind) {
		AdView adView = frontBanner();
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
		// Math.random gives a value in [0, 1). So 0 never shows an interstitial, 1 always does
		// when ads are permitted, and 0.25 shows one about a quarter of the time.
		if (GP.isAdPermitable(mContext) && Math.random() < possibility) {
			new ShowInterstitialAd(mContext).show();
		}
	}

	public static void onDestroy() {
		AdView adView = frontBanner();
		if (adView != null) {
			adView.destroy();
			banners.remove(adView);
		}
	}
}
