/*
 * An AdListener whose callbacks all do nothing, so subclasses such as the one in
 * ShowInterstitialAd override only the events they need; it keeps the given Context.
 */
package com.obvarex.android.attendancechampion;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
	
	private Context mContext;
	
	public ToastAdListener(Context c){
		mContext=c;
	}
	
	@Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
