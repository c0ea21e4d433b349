/*
 * Serializable holder of three string fields, all null until set, exposed only through plain
 * getters and setters with no checks.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Extend implements Serializable {
	private String address;
	private String photoID;
	private String fileExt;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhotoID() {
		return photoID;
	}

	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
}
