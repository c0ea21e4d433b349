/*
 * Wraps one list of LocInfo, which stays null until setLocinfo is called.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class LocGroup {

	private ArrayList<LocInfo> locinfo;

	public ArrayList<LocInfo> getLocinfo() {
		return locinfo;
	}

	public void setLocinfo(ArrayList<LocInfo> locinfo) {
		this.locinfo = locinfo;
	}
}
