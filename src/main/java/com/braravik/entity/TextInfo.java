/*
 * Serializable record of two strings plus a Loc and a RefExtend, all null until set.
 */
package com.braravik.entity;

import java.io.Serializable;

public class TextInfo implements Serializable {
	private String textID;
	private String text;
	/**
	 * Nested objects are shared by reference, not copied.
	 */
	private Loc loc;
	private RefExtend refExtend;

	public String getTextID() {
		return textID;
	}

	public void setTextID(String textID) {
		this.textID = textID;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Loc getLoc() {
		return loc;
	}

	public void setLoc(Loc loc) {
		this.loc = loc;
	}

	public RefExtend getRefExtend() {
		return refExtend;
	}

	public void setRefExtend(RefExtend refExtend) {
		this.refExtend = refExtend;
	}
}
