/*
 * Serializable request body that pairs a trip map ID and a user ID with an Equiptments object.
 * Each field starts null and is set only through its setter.
 */
package com.braravik.entity;

import java.io.Serializable;

public class EquiptmentRequest implements Serializable {

	private String tripMapID;
	private String userID;
	private Equiptments  equipList;
	public Equiptments getEquipList() {
		return equipList;
	}
	public void setEquipList(Equiptments equipList) {
		this.equipList = equipList;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getTripMapID() {
		return tripMapID;
	}
	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}
	
}
