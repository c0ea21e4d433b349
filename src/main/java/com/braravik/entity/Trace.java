/*
 * Models the leg between two spots: an Element1 tagged TRACE. Its inSpotID and outSpotID name the
 * spot it leaves and the spot it reaches, and it also carries distance, travel manner and track
 * points.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class Trace extends Element1 {
	
	private int distance;
	private String manner;

	private String traceType;
	private int inSpotID;
	private int outSpotID;
	
	private ArrayList<Track>track; //  路段的地理位置
	
	/**
	 * A new trace defaults to manner CAR and a fixed display name. Both spot IDs start at 0 until
	 * Path1 or TripMap1 sets them.
	 */
	public Trace(){
		this.setElementType("TRACE");
		this.setManner("CAR");
        this.setName("途中");
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getDistance() {
		return distance;
	}
	public void setManner(String manner) {
		this.manner = manner;
	}
	public String getManner() {
		return manner;
	}
	public int  getOutSpotID() {
		return outSpotID;
	}
	public String getTraceType() {
		return traceType;
	}
	public void setTraceType(String traceType) {
		this.traceType = traceType;
	}
	public void setOutSpotID(int nextSpotID) {
		this.outSpotID = nextSpotID;
	}
	
	public void setTrack(ArrayList<Track> track) {
		this.track = track;
	}

	public ArrayList<Track> getTrack() {
		return track;
	}

	public int getInSpotID() {
		return inSpotID;
	}

	public void setInSpotID(int prevSpotID) {
		this.inSpotID = prevSpotID;
	}

}
