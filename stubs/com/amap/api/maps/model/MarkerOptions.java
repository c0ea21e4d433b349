// Stand-in for AMap's MarkerOptions: the settings a Marker starts with.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	float anchorU = 0.5f, anchorV = 1;
	BitmapDescriptor icon;
	String title, snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	// 3D perspective and the window offset only affect drawing.
	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	public MarkerOptions setInfoWindowOffset(int x, int y) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
