package com.braravik.entity;

import java.util.HashMap;

public class DbTripMapPhoto {
	private boolean flag;
	private HashMap<String, DbPhoto> photoMap;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public HashMap<String, DbPhoto> getPhotoMap() {
		return photoMap;
	}

	public void setPhotoMap(HashMap<String, DbPhoto> photoMap) {
		this.photoMap = photoMap;
	}
}
