/*
 * Holder of a KeyPoint list, a long duration, a double distance and a manner string.
 */
package com.braravik.entity;

import java.util.List;

public class PointSet {
	/**
	 * Kept by reference; null until set.
	 */
	private List<KeyPoint> pointList;
	private long duration;
	private double distance;
	/**
	 * Write-only from outside: only a setter touches it.
	 */
	private String manner;

	public List<KeyPoint> getPointList() {
		return pointList;
	}

	public void setPointList(List<KeyPoint> pointList) {
		this.pointList = pointList;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setManner(String manner) {
		this.manner = manner;
	}
}
