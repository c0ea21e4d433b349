// Stand-in for AMap's POI result item, built by the stand-in PoiSearch from the places file.
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title, snippet, cityName;

	public PoiItem(LatLonPoint point, String title, String snippet, String cityName) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
		this.cityName = cityName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getCityName() {
		return cityName;
	}

	// The places file names no province or district.
	public String getProvinceName() {
		return "";
	}

	public String getAdName() {
		return "";
	}
}
