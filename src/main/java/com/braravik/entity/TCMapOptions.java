/*
 * Stores map view settings: a centre Loc, a tilt, an int map type and several boolean switches for
 * scale, gestures and z-order. Every member is a plain get or set with no range checks. Until set,
 * the booleans are false, the numbers are 0 and the centre is null. The z-order accessors keep the
 * field's lowercase first letter in their names, as iszOrderOnTop and setzOrderOnTop.
 */
package com.braravik.entity;

public class TCMapOptions {
	private Loc center;
	private float tilt;
	private boolean scale;
	private int mapType;
	private boolean scaleControlsEnabled;
	private boolean scaleGesturesEnabled;
	private boolean scrollGesturesEnabled;
	private boolean rotateGesturesEnabled;
	private boolean zOrderOnTop;
	public Loc getCenter() {
		return center;
	}
	public void setCenter(Loc center) {
		this.center = center;
	}
	public float getTilt() {
		return tilt;
	}
	public void setTilt(float tilt) {
		this.tilt = tilt;
	}
	public int getMapType() {
		return mapType;
	}
	public void setMapType(int mapType) {
		this.mapType = mapType;
	}
	public boolean isScale() {
		return scale;
	}
	public void setScale(boolean scale) {
		this.scale = scale;
	}
	public boolean isScaleControlsEnabled() {
		return scaleControlsEnabled;
	}
	public void setScaleControlsEnabled(boolean scaleControlsEnabled) {
		this.scaleControlsEnabled = scaleControlsEnabled;
	}
	public boolean isScaleGesturesEnabled() {
		return scaleGesturesEnabled;
	}
	public void setScaleGesturesEnabled(boolean scaleGesturesEnabled) {
		this.scaleGesturesEnabled = scaleGesturesEnabled;
	}
	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}
	public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
		this.scrollGesturesEnabled = scrollGesturesEnabled;
	}
	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}
	public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
		this.rotateGesturesEnabled = rotateGesturesEnabled;
	}
	public boolean iszOrderOnTop() {
		return zOrderOnTop;
	}
	public void setzOrderOnTop(boolean zOrderOnTop) {
		this.zOrderOnTop = zOrderOnTop;
	}
}
