// Stand-in for the Baidu location SDK's LocationClientOption: how often LocationClient asks the platform for fixes.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	/** Fixes always come from the platform's GPS provider, so the mode changes nothing. */
	public void setLocationMode(LocationMode mode) {
	}

	/** Coordinates are passed on as the platform gives them, without conversion. */
	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		// Stored unchecked; the Baidu SDK treats a span under 1000 ms as a single fix.
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
