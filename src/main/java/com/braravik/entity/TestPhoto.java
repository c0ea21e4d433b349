/*
 * Holder of a single long date, 0 when never set.
 */
package com.braravik.entity;

public class TestPhoto {
	private long date;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
