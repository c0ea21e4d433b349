/*
 * Serializable holder of start and end strings plus an int dayNum.
 */
package com.braravik.entity;

import java.io.Serializable;

public class TrivalDataTime implements Serializable {
	private String startTime;
	private String endTime;
	/**
	 * Not computed from startTime and endTime; it only holds what the setter was given.
	 */
	private int dayNum;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}
}
