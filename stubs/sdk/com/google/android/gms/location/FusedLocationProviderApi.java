// Stand-in for Google Play services' FusedLocationProviderApi: forwards the platform LocationManager's fixes to a listener while its client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> forwarders = new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	/** A listener already registered is moved to the new request. */
	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
		final LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener old = forwarders.remove(listener);
		if (old != null) manager.removeUpdates(old);
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				if (client.isConnected()) {
					listener.onLocationChanged(location);
				} else {
					manager.removeUpdates(this);
					forwarders.remove(listener, this);
				}
			}
		};
		forwarders.put(listener, forwarder);
		try {
			manager.requestLocationUpdates(request.provider(), request.getInterval(), 0, forwarder, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			Log.w("FusedLocationApi", "no location updates: " + e);
		}
	}
}
