/*
 * Plain holder for a page type, a journey count and a latest date. The date is kept as a string
 * and is never parsed here.
 */
package com.braravik.entity;

public class MetroJourneyObject {
	
	 private String pageType;
	 private int  metroJourneyNum;
	 private String latestDate;
	 
	 public int getMetroJourneyNum() {
		return metroJourneyNum;
	}
	public void setMetroJourneyNum(int metroJourneyNum) {
		this.metroJourneyNum = metroJourneyNum;
	}
	public String getPageType() {
		return pageType;
	}
	public void setPageType(String pageType) {
		this.pageType = pageType;
	}
	public String getLatestDate() {
		return latestDate;
	}
	public void setLatestDate(String latestDate) {
		this.latestDate = latestDate;
	}

}
