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

	/** 设备上添加的照片（按文件路径）上传后的照片，带原备注；没有上传记录时为null */
	public Photo uploaded(Photo photo) {
		DbPhoto dbPhoto = photoMap.get(photo.getFileaddress());
		if (dbPhoto == null) {
			return null;
		}
		Photo photo2 = new Photo();
		photo2.setFileaddress("");
		photo2.setFileExt(dbPhoto.getExt());
		photo2.setHeight(dbPhoto.getHeight());
		photo2.setWidth(dbPhoto.getWidth());
		photo2.setPhotoID(dbPhoto.getPhotoID());
		photo2.setNote(photo.getNote());
		return photo2;
	}
}
