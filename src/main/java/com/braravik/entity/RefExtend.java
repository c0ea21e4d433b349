/*
 * Serializable holder mixing int and string identifiers with no logic between them.
 */
package com.braravik.entity;

import java.io.Serializable;

public class RefExtend implements Serializable {
	/**
	 * The int fields default to 0 when never set, while the string fields default to null, so
	 * "unset" looks different depending on the field.
	 */
	private int elementID;
	private String elementType;
	/**
	 * locID, topicID and tripMapID are strings, unlike elementID and pathID; callers must not
	 * assume one numeric type for every ID.
	 */
	private String locID;
	private String name;
	private int pathID;
	private String topicID;
	private String topicType;
	/**
	 * Nothing here checks that any combination of these fields is present.
	 */
	private String tripMapID;

	public int getElementID() {
		return elementID;
	}

	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public String getLocID() {
		return locID;
	}

	public void setLocID(String locID) {
		this.locID = locID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPathID() {
		return pathID;
	}

	public void setPathID(int pathID) {
		this.pathID = pathID;
	}

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public String getTopicType() {
		return topicType;
	}

	public void setTopicType(String topicType) {
		this.topicType = topicType;
	}

	public String getTripMapID() {
		return tripMapID;
	}

	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}
}
