/*
 * Pairs a LocInfo with an int index. Both fields are package-private, so same-package classes can
 * reach them without the accessors.
 */
package com.braravik.entity;

public class RecommendLocInfo {
	public LocInfo getLocInfo() {
		return locInfo;
	}
	public void setLocInfo(LocInfo locInfo) {
		this.locInfo = locInfo;
	}
	public int getLocInfoIndex() {
		return locInfoIndex;
	}
	public void setLocInfoIndex(int locInfoIndex) {
		this.locInfoIndex = locInfoIndex;
	}
	
	LocInfo locInfo;
	int locInfoIndex;
}
