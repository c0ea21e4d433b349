/*
 * Wrapper around an ArrayList of Loc points kept by reference.
 */
package com.braravik.entity;

import java.util.ArrayList;

public class TCPolylineOptions {
	private ArrayList<Loc> path;

	public ArrayList<Loc> getPath() {
		return path;
	}

	public void setPath(ArrayList<Loc> path) {
		this.path = path;
	}
}
