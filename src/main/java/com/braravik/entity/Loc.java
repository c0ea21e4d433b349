/*
 * Serializable longitude/latitude pair whose equality and hashing compare the exact double values.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Loc implements Serializable {
	private double lng;
	private double lat;

	public Loc() {
	}

	// 经度在前，纬度在后
	public Loc(double lng, double lat) {
		this.lng = lng;
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Loc))
			return false;
		Loc other = (Loc) obj;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
		return Double.compare(lng, other.lng) == 0 && Double.compare(lat, other.lat) == 0;
	}

	@Override
	public int hashCode() {
		// Built from Double.hashCode, which matches the Double.compare equality above; for example
		// Loc(1,2) and Loc(1,2) always share a hash.
		return Double.valueOf(lng).hashCode() * 31 + Double.valueOf(lat).hashCode();
	}
}
