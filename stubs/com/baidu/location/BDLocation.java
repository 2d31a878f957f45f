package com.baidu.location;

/**
 * Stand-in for the location SDK's result, which is not served here: one fix, longitude and
 * latitude. Double.MIN_VALUE in both marks a failed fix, as the SDK reports it.
 */
public class BDLocation {
	private double longitude;
	private double latitude;

	public BDLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
