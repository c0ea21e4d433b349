/*
 * Serializable photo record whose natural ordering uses the long date field alone.
 */
package com.braravik.entity;

import java.io.Serializable;

public class Photo implements Serializable, Comparable<Photo> {
	private String photoID;
	private String fileExt;
	private String fileaddress;
	private String note;
	private int width;
	private int height;
	/**
	 * A primitive long, so a photo whose date is never set sorts as 0, ahead of every positive
	 * date.
	 */
	private long date;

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

	public String getFileaddress() {
		return fileaddress;
	}

	public void setFileaddress(String fileaddress) {
		this.fileaddress = fileaddress;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	// 按拍摄时间先后排序
	@Override
	public int compareTo(Photo another) {
		// Long.compare gives ascending order without subtracting two longs, so it cannot overflow;
		// photos with the same date compare as 0 even when their other fields differ, which
		// matters to any sorted set keyed on this order.
		return Long.compare(date, another.date);
	}
}
