/*
 * Plain holder for an alternative sight: the LocInfo it points to, the KeyPoint list along the
 * way, a duration and a start id. All of these are read and written only through accessors.
 */
package com.braravik.entity;

import java.util.List;

public class AlternativeSight {

	int startId;
	public int getStartId() {
		return startId;
	}

	public void setStartId(int startId) {
		this.startId = startId;
	}

	private LocInfo sight;
	private List<KeyPoint> pointList;
	private long duration;
	
	public LocInfo getSight() {
		return sight;
	}
	public void setSight(LocInfo sight) {
		this.sight = sight;
	}
	public List<KeyPoint> getPointList() {
		return pointList;
	}
	public void setPointList(List<KeyPoint> pointList) {
		this.pointList = pointList;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
		
}
