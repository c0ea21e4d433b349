/*
 * Holds the current travel state: whether travel is under way, the map position and zoom, and when
 * travel started.
 */
package com.braravik.model;

import com.braravik.entity.Loc;
import com.braravik.util.UTil;

import java.util.Date;

public class TravelStatus  {
	private boolean traveing;
	private Loc position;
	private int zoom;
	private Long travelStartTime;
	/**
	 * While not travelling, each call overwrites the start time with the current time. Setting
	 * traveing to true after a read keeps that time fixed.
	 */
	public Long getTravelStartTime() {
		
		if(!traveing){
			Date travelStartTimeDate =new Date();
			travelStartTime=UTil.ChangeDate2Long(travelStartTimeDate);
			
		}
		return travelStartTime;
	}
	public void setTravelStartTime(Long travelStartTime) {
		this.travelStartTime = travelStartTime;
	}
	public TravelStatus(){
		
	}
	public boolean isTraveing() {
		return traveing;
	}
	public void setTraveing(boolean traveing) {
		this.traveing = traveing;
	}
	public Loc getPosition() {
		return position;
	}
	public void setPosition(Loc position) {
		this.position = position;
	}
	public int getZoom() {
		return zoom;
	}
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
}
