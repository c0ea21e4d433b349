/*
 * Pairs a LocInfo with an integer index through plain getters and setters; neither value is
 * checked or derived.
 */
package com.braravik.controll;

import com.braravik.entity.LocInfo;

public class RecommendLocInfo {

	LocInfo locInfo;
	int locInfoIndex;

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

}
