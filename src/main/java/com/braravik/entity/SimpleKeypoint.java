/*
 * Plain holder of ints, a float, two doubles and three java.util.Date values.
 */
package com.braravik.entity;

import java.util.Date;

public class SimpleKeypoint {
	private int id;
	/**
	 * A float, unlike the double coordinates, so it holds less precision.
	 */
	private float speed;
	private int num;
	/**
	 * The Date fields are mutable and kept by reference with no copy, so changing a Date obtained
	 * from a getter changes this object too.
	 */
	private Date date;
	private double lat;
	/**
	 * Named lnt here; lat and lnt are independent doubles with no range checks and default to 0.0.
	 */
	private double lnt;
	private Date photoStart;
	private Date photoEnd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLnt() {
		return lnt;
	}

	public void setLnt(double lnt) {
		this.lnt = lnt;
	}

	public Date getPhotoStart() {
		return photoStart;
	}

	public void setPhotoStart(Date photoStart) {
		this.photoStart = photoStart;
	}

	public Date getPhotoEnd() {
		return photoEnd;
	}

	public void setPhotoEnd(Date photoEnd) {
		this.photoEnd = photoEnd;
	}
}
