/*
 * Pairs a KML identifier with its URL through plain getters and setters.
 */
package com.braravik.model;

public class TCKML {
	private String kmlID;
	private String url;
	public String getKmlID() {
		return kmlID;
	}
	public void setKmlID(String kmlID) {
		this.kmlID = kmlID;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
