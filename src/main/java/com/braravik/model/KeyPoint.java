/*
 * Holds one recorded travel point: a location, a timestamp, speed, acceleration and a name and
 * type label. The location is mapped to a separate table through a foreign key, so that table's
 * rows are referenced by id rather than stored inline. Both value constructors copy the incoming
 * location by longitude and latitude, so the point keeps its own location object.
 */
package com.braravik.model;

import com.lidroid.xutils.db.annotation.Foreign;
import com.braravik.entity.Loc;

import java.util.Date;

public  class KeyPoint {
	private int id;
	private Date date;
	/**
	 * Links this point to a Loc row: the locId column holds that Loc's id.
	 */
	@Foreign(column = "locId", foreign = "id" )
	public Loc position; 
	private float speed;
	private float acceleration;
	private String name;
	private String Type;
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public KeyPoint() {
		super();
	}
	public Date getDate() {
		return date;
	}
	/**
	 * Acceleration starts at zero. A null Position throws NullPointerException when its
	 * coordinates are read.
	 */
	public KeyPoint(Loc Position,Date time,float speed){
		
		// Builds a new Loc, so later edits to the caller's object do not move this point.
		position=new Loc(Position.getLng(),Position.getLat());
		this.date=time;
		this.speed=speed;
		this.acceleration=0;
	}
	public float getAcceleration() {
		return acceleration;
	}
	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}
	public KeyPoint(Loc Position,Date time,float speed ,float acceleration){
		
		position=new Loc(Position.getLng(),Position.getLat());
		this.date=time;
		this.speed=speed;
		this.acceleration=acceleration;
		
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Loc getPosition() {
		return position;
	}
	/**
	 * Unlike the constructors, this stores the caller's object itself, so changes to it are
	 * shared.
	 */
	public void setPosition(Loc position) {
		this.position = position;
	}
}
