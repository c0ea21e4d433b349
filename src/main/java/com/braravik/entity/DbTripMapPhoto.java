/*
 * Pairs a flag with a map from local file path to DbPhoto. uploaded() uses that map to turn a
 * photo added on the device into its uploaded form.
 */
package com.braravik.entity;

import java.util.HashMap;

public class DbTripMapPhoto {
	private boolean flag;
	/**
	 * Keyed by local file address; uploaded() needs it set before any call.
	 */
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

	/** 设备上添加的照片（按文件路径）上传后的照片，带原备注；没有上传记录时为null */
	public Photo uploaded(Photo photo) {
		DbPhoto dbPhoto = photoMap.get(photo.getFileaddress());
		if (dbPhoto == null) {
			return null;
		}
		Photo uploadedPhoto = new Photo();
		// The local address is cleared; the result refers to the uploaded copy through photoID and
		// its extension.
		uploadedPhoto.setFileaddress("");
		uploadedPhoto.setFileExt(dbPhoto.getExt());
		uploadedPhoto.setHeight(dbPhoto.getHeight());
		uploadedPhoto.setWidth(dbPhoto.getWidth());
		uploadedPhoto.setPhotoID(dbPhoto.getPhotoID());
		// Only the note comes from the device photo; the size, id and extension come from the
		// stored upload record.
		uploadedPhoto.setNote(photo.getNote());
		return uploadedPhoto;
	}
}
