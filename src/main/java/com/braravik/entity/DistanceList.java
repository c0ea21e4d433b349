/*
 * Holds the same manner and distance pair as Distance, but is Serializable. Despite its name, it
 * stores a single pair, not a list.
 */
package com.braravik.entity;

import java.io.Serializable;

/**
 * 距离预估
 */
public class DistanceList  implements Serializable {

	private String manner;
	private int distance;
	public String getManner() {
		return manner;
	}
	public void setManner(String manner) {
		this.manner = manner;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
}
