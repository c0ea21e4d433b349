// Stand-in for AMap's Polyline: keeps its points on the map it was added to.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final AMap map;
	private List<LatLng> points;
	private float zIndex;

	public Polyline(AMap map, PolylineOptions o) {
		this.map = map;
		points = new ArrayList<>(o.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<>(points);
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void remove() {
		map.remove(this);
	}
}
