/*
 * Plain holder of four strings and two ints, with no logic or validation.
 */
package com.braravik.entity;

public class SightRequest {
	private String tripMapID;
	/**
	 * elementID and index are primitives that read 0 when never set; the string fields read null.
	 */
	private int elementID;
	private int index;
	/**
	 * topType and type are separate fields; setting one never changes the other.
	 */
	private String topType;
	private String type;
	private String userID;

	public String getTripMapID() {
		return tripMapID;
	}

	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}

	public int getElementID() {
		return elementID;
	}

	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTopType() {
		return topType;
	}

	public void setTopType(String topType) {
		this.topType = topType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
