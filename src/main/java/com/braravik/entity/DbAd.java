/*
 * Plain holder for an ad: a mobile photo id, that photo's file extension, and a url, with
 * accessors only.
 */
package com.braravik.entity;

public class DbAd {
	private String mobilePhotoID;
	private String mobileFileExt;
	private String url;

	public String getMobilePhotoID() {
		return mobilePhotoID;
	}

	public void setMobilePhotoID(String mobilePhotoID) {
		this.mobilePhotoID = mobilePhotoID;
	}

	public String getMobileFileExt() {
		return mobileFileExt;
	}

	public void setMobileFileExt(String mobileFileExt) {
		this.mobileFileExt = mobileFileExt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
