/*
 * Plain record of a photo to delete: its id, local file path, extension and an integer state, with
 * accessors only.
 */
package com.braravik.entity;

public class DbDeletePhoto {
	private String photoID;
	private String filePath;
	private String ext;
	/**
	 * The meaning of the state value is not defined here.
	 */
	private int state;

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

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
