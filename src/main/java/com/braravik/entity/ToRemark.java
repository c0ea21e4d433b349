/*
 * Holder of a single string ID, null until set.
 */
package com.braravik.entity;

public class ToRemark {
	private String toRemarkID;

	public String getToRemarkID() {
		return toRemarkID;
	}

	public void setToRemarkID(String toRemarkID) {
		this.toRemarkID = toRemarkID;
	}
}
