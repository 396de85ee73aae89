// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address is the point to 5 decimals, the city the 0.1-degree cell holding it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
	private final String address;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(LatLng point) {
		if (point == null) {
			error = ERRORNO.RESULT_NOT_FOUND;
			address = "";
		} else {
			error = ERRORNO.NO_ERROR;
			address = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
			addressDetail.city = String.format(Locale.US, "%.1f, %.1f", point.latitude, point.longitude);
		}
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public static class AddressComponent {
		public String city;
	}
}
