/*
 * Serializable group of a Photo list, one RefExtend and one Loc, all null until set.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoInfo implements Serializable {
	/**
	 * Stored and returned by reference with no copy, so a caller's later changes to the list show
	 * through here.
	 */
	private ArrayList<Photo> photoList;
	private RefExtend refExtend;
	private Loc loc;

	public ArrayList<Photo> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(ArrayList<Photo> photoList) {
		this.photoList = photoList;
	}

	public RefExtend getRefExtend() {
		return refExtend;
	}

	public void setRefExtend(RefExtend refExtend) {
		this.refExtend = refExtend;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}
}
