package com.braravik.entity;

import java.io.Serializable;

/**
 * The three fields are package-private, so classes in com.braravik.entity can read or change them
 * without the accessors.
 */
public  class TopicExtend implements Serializable{
    String musicUrl;
    public String getMusicUrl() {
		return musicUrl;
	}
	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}
	public String getPhotoID() {
		return photoID;
	}
	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}
	String photoID;
	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
	String fileExt;
}
