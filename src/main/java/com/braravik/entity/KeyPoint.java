/*
 * Serializable point on a recorded track: a position with a date, speed and acceleration, plus an
 * id, a count, a haven flag, photo start and end dates, a name and a type. The constructors that
 * take a position build a new Loc from its lng and lat rather than keeping the caller's object,
 * but setPosition stores the given reference as it is.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.Date;

public class KeyPoint implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved instances load again while the fields stay compatible.
	 */
	private static final long serialVersionUID = 588578317256079084L;
	private int id;
	private boolean haven;
	private int num=0;
	/**
	 * position is public, so other code can replace it without calling setPosition.
	 */
	public Loc position;
	private float speed;
	private float acceleration;
	private Date date;
	private Date photoStart;
	private Date photoEnd;
	private String name;
	private String Type;
	
	public KeyPoint() {
	}

	/**
	 * A null position throws NullPointerException at getLng. Acceleration is set to 0 explicitly.
	 */
	public KeyPoint(Loc position, Date date, float speed) {
		this.position = new Loc(position.getLng(), position.getLat());
		this.date = date;
		this.speed = speed;
		this.acceleration = 0;
	}

	/**
	 * The fourth argument is stored as the acceleration.
	 */
	public KeyPoint(Loc position, Date date, float speed, float force) {
		this.position = new Loc(position.getLng(), position.getLat());
		this.date = date;
		this.speed = speed;
		this.acceleration = force;
	}

	public float getAcceleration() {
		return acceleration;
	}

	public Date getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public Date getPhotoEnd() {
		return photoEnd;
	}

	public Date getPhotoStart() {
		return photoStart;
	}

	public Loc getPosition() {
		return position;
	}

	public float getSpeed() {
		return speed;
	}

	public String getType() {
		return Type;
	}

	public boolean isHaven() {
		return haven;
	}

	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setHaven(boolean haven) {
		this.haven = haven;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPhotoEnd(Date photoEnd) {
		this.photoEnd = photoEnd;
	}

	public void setPhotoStart(Date photoStart) {
		this.photoStart = photoStart;
	}

	public void setPosition(Loc position) {
		this.position = position;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setType(String type) {
		Type = type;
	}
	
}
