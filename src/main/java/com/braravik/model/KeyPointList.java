/*
 * Holds a list of key points. The list starts empty and the setter can replace it whole.
 */
package com.braravik.model;

import com.braravik.entity.KeyPoint;

import java.util.ArrayList;

/**
 * 关键点的集合
 */
public class KeyPointList {
	private ArrayList<KeyPoint> keyPointList;
	
	public KeyPointList(){
		keyPointList = new ArrayList<KeyPoint>();
	}

	public ArrayList<KeyPoint> getKeyPointList() {
		return keyPointList;
	}

	public void setKeyPointList(ArrayList<KeyPoint> keyPointList) {
		this.keyPointList = keyPointList;
	}
}
