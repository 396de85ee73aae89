// Stand-in for Google Play services' ConnectionResult: why a connection failed. The stand-in GoogleApiClient never fails, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
	private ConnectionResult() {
	}
}
