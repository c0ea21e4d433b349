/*
 * Serializable record of one photo. It holds the photo's ID, type, file path and extension, the
 * trip map and element it belongs to, and its width, height and size. It also holds a state, a
 * progress value, a try count and a time value. It has only fields and accessors, and nothing here
 * checks or changes the values.
 */
package com.braravik.entity;

import java.io.Serializable;

public class DbPhoto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps instances that were serialized earlier readable, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String photoID;
	private int photoType;
	private String filePath;
	private String ext;
	private String tripMapID;
	private int elementID;
	private int state;
	private int width;
	private int height;
	/**
	 * size is an int, so it cannot hold values above Integer.MAX_VALUE (2147483647).
	 */
	private int size;
	private int progress;
	private int tryCount;
	/**
	 * time is the only long field, and every other number is an int.
	 */
	private long time;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPhotoID() {
		return photoID;
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTripMapID() {
		return tripMapID;
	}

	public void setTripMapID(String tripMapID) {
		this.tripMapID = tripMapID;
	}

	public int getElementID() {
		return elementID;
	}

	public void setElementID(int elementID) {
		this.elementID = elementID;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getTryCount() {
		return tryCount;
	}

	public void setTryCount(int tryCount) {
		this.tryCount = tryCount;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
