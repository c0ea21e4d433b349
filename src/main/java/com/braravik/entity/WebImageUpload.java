/*
 * Groups the identifiers for a web image upload: user, topic and trip map IDs, plus string lists
 * of path IDs, element IDs and mobile file names.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class WebImageUpload {
	private String userID;
	private String topicID;
	private String tripMapID;
	/**
	 * The three lists start empty rather than null, so callers can add straight through the
	 * getters, which hand out the stored lists themselves; the setters replace a list outright.
	 */
	private ArrayList<String> pathIDList = new ArrayList<String>();
	private ArrayList<String> elementIDList = new ArrayList<String>();
	private ArrayList<String> fileNameMobile = new ArrayList<String>();
	
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getTopicID() {
		return topicID;
	}
	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}
	public String getTripMapID() {
		return tripMapID;
	}
	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}
	public ArrayList<String> getPathIDList() {
		return pathIDList;
	}
	public void setPathIDList(ArrayList<String> pathIDList) {
		this.pathIDList = pathIDList;
	}
	public ArrayList<String> getElementIDList() {
		return elementIDList;
	}
	public void setElementIDList(ArrayList<String> elementIDList) {
		this.elementIDList = elementIDList;
	}
	public ArrayList<String> getFileNameMobile() {
		return fileNameMobile;
	}
	public void setFileNameMobile(ArrayList<String> fileNameMobile) {
		this.fileNameMobile = fileNameMobile;
	}
	
	
}
