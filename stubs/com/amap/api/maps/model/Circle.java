// Stand-in for AMap's Circle: keeps its settings on the map it was added to.
package com.amap.api.maps.model;

public class Circle {
	private final CircleOptions options;
	private int fillColor;

	public Circle(CircleOptions options) {
		this.options = options;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}
}
