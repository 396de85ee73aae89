// Stand-in for the Baidu location SDK's BDLocation: a platform fix in the SDK's units (time as text, speed in km/h).
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final String time;
	private final double latitude, longitude, altitude;
	private final float speed, radius, direction;

	public BDLocation(Location location) {
		// This stub produces only two types, GPS for the GPS provider and network for every other
		// one, whereas the Baidu SDK also reports offline, cached and error types.
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
		speed = location.getSpeed() * 3.6f;
		radius = location.getAccuracy();
		direction = location.getBearing();
	}

	public int getLocType() {
		return locType;
	}

	/** "yyyy-MM-dd HH:mm:ss" in the default time zone. */
	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}
}
