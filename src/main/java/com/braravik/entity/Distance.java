/*
 * Pairs a manner string with an integer distance. It is a plain holder, with no units or
 * validation of its own.
 */
package com.braravik.entity;

/**
 * 距离预估
 */
public class Distance {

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
