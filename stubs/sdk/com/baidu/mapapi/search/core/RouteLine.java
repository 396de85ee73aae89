// Stand-in for the Baidu map SDK's RouteLine: a straight route from start to end, its length the great-circle distance and its time from the mode's speed.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteLine {
	private static final double EARTH_RADIUS = 6371000;

	private final List<LatLng> points;
	private final int distance, duration;

	protected RouteLine(LatLng from, LatLng to, double kmPerHour) {
		points = Collections.unmodifiableList(Arrays.asList(from, to));
		double dLat = Math.toRadians(to.latitude - from.latitude), dLng = Math.toRadians(to.longitude - from.longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from.latitude))
				* Math.cos(Math.toRadians(to.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		distance = (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(a)));
		duration = (int) Math.round(distance / (kmPerHour / 3.6));
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}

	public List<LatLng> getWayPoints() {
		return points;
	}
}
