// Stand-in for the Baidu map SDK's LatLngBounds: the smallest box holding every included point.
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2, (northeast.longitude + southwest.longitude) / 2);
	}

	public static final class Builder {
		private double north = Double.NEGATIVE_INFINITY, south = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY, west = Double.POSITIVE_INFINITY;

		public Builder include(LatLng point) {
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			return this;
		}

		/** Null while no point has been included. */
		public LatLngBounds build() {
			return north < south ? null : new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
