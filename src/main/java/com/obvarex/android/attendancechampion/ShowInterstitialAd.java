/*
 * Loads a Google Mobile Ads interstitial when show is called and displays it as soon as loading
 * finishes, from the listener's onAdLoaded callback. The unit id comes from the
 * interstitial_unit_id string resource. A failed load only reaches the parent listener, and
 * nothing is shown.
 */
package com.obvarex.android.attendancechampion;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ShowInterstitialAd {
    private Context mContext;
	private InterstitialAd mInterstitial;
    
	public ShowInterstitialAd(Context c){
		mContext=c;
		
		// Create an interstitial ad.
        mInterstitial = new InterstitialAd(mContext);
        mInterstitial.setAdUnitId(mContext.getResources().getString(R.string.interstitial_unit_id));
        mInterstitial.setAdListener(new ToastAdListener(mContext){
	    	@Override
	        public void onAdLoaded() {
	            super.onAdLoaded();
	            showInterstitial();//Show the interstitial ad when it's loaded.
	        }
	    	@Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	            
	        }
        });
	}
	
	/**
	 * Shows only an ad that has finished loading; otherwise it does nothing.
	 */
	private void showInterstitial() {
		// Show the ad.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}
	
	public void show(){
		// Create an AdRequest and load the interstitial ad.
		AdRequest interstialRequest = new AdRequest.Builder()
				.build();
		// Each call starts a new request; display waits for onAdLoaded.
		mInterstitial.loadAd(interstialRequest);	
	}
}
