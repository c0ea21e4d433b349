// Stand-in for AMap's LatLng value class (latitude, longitude in degrees).
package com.amap.api.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given, where AMap's LatLng clamps latitude to ±90 and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LatLng && ((LatLng) o).latitude == latitude && ((LatLng) o).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
	}
}
