// Stand-in for the Baidu location SDK's LocationClient: while started, forwards the platform LocationManager's GPS fixes to its listeners as BDLocations.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private LocationListener platformListener;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** A new option takes effect at once on a started client. */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
		if (platformListener != null) {
			stop();
			start();
		}
	}

	public void start() {
		if (platformListener != null) return;
		platformListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				BDLocation bdLocation = new BDLocation(location);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(bdLocation);
			}
		};
		try {
			// Fixes come only from the GPS provider, and a span of 0 or under 1000 ms asks for
			// continuous updates, whereas the Baidu SDK then locates just once.
			locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getScanSpan(), 0, platformListener, Looper.getMainLooper());
		} catch (SecurityException | IllegalArgumentException e) {
			Log.w("LocationClient", "no GPS updates: " + e);
		}
	}

	public void stop() {
		if (platformListener == null) return;
		locationManager().removeUpdates(platformListener);
		platformListener = null;
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
