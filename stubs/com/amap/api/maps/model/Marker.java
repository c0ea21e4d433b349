// Stand-in for AMap's Marker: keeps its state on the map it was added to.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	private float anchorU, anchorV, zIndex;
	private BitmapDescriptor icon;
	private String title, snippet;
	private Object object;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions o) {
		this.map = map;
		position = o.position;
		anchorU = o.anchorU;
		anchorV = o.anchorV;
		icon = o.icon;
		title = o.title;
		snippet = o.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/**
	 * The anchor is only stored: info windows and taps here use the bare position, while the SDK
	 * places the info window above the anchored icon.
	 */
	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void setToTop() {
		map.toTop(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void showInfoWindow() {
		map.infoWindow(this, true);
	}

	public void hideInfoWindow() {
		map.infoWindow(this, false);
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void destroy() {
		map.remove(this);
	}
}
