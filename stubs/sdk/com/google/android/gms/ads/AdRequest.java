// Stand-in for Google Play services ads' AdRequest: a request to the ad service, which here never has an ad to serve.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	/** The failure a load reports: no ad unit is an invalid request, otherwise there is no ad. */
	static int errorFor(String adUnitId) {
		return adUnitId == null || adUnitId.length() == 0 ? ERROR_CODE_INVALID_REQUEST : ERROR_CODE_NO_FILL;
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
