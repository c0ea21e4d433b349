/*
 * Serializable holder for one upload's state: the file path, a percent value, and two flags read
 * through isIsover and isIschecked.
 */
package com.braravik.entity;

import java.io.Serializable;

public class UploadFile implements Serializable {
	private String filepath;
	private int percent;
	private boolean isover;
	private boolean ischecked;
	
	public String getFilepath() {
		return filepath;
	}
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
	
	public boolean isIsover() {
		return isover;
	}
	public void setIsover(boolean isover) {
		this.isover = isover;
	}

	public boolean isIschecked() {
		return ischecked;
	}
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
	
	
	
}
