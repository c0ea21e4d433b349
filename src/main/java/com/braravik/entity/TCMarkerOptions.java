/*
 * Holder pairing a string id and name with a Loc, a LocInfo and an Android View.
 */
package com.braravik.entity;

import android.view.View;

public class TCMarkerOptions {
	private String id;
	private String name;
	private Loc loc;
	private LocInfo info;
	/**
	 * Holds a live View reference, so keeping this object keeps that View and its Context from
	 * being collected.
	 */
	private View view;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public LocInfo getInfo() {
		return info;
	}

	public void setInfo(LocInfo info) {
		this.info = info;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
