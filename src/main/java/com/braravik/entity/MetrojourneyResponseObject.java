/*
 * Plain holder of six strings, five int counters and one boolean flag, with getters and setters
 * and no logic or Serializable support.
 */
package com.braravik.entity;

public class MetrojourneyResponseObject {
	/**
	 * The string fields start null; nothing here checks that an ID or URL is present or well
	 * formed.
	 */
	private String topicid;
	private String userID;
	private String title;
	private String memberName;
	private String iconUrl;
	private String backgroundUrl;
	/**
	 * The int counters default to 0 when never set, so an unset count cannot be told apart from a
	 * real zero.
	 */
	private int dayNum;
	private int photoNum;
	private int readNum;
	private int remarkNum;
	private int supportNum;
	/**
	 * Defaults to false; isSupport is the bean-style getter, so a reflective mapper sees the
	 * property as support.
	 */
	private boolean support;

	public String getTopicid() {
		return topicid;
	}

	public void setTopicid(String topicid) {
		this.topicid = topicid;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}

	public int getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public int getRemarkNum() {
		return remarkNum;
	}

	public void setRemarkNum(int remarkNum) {
		this.remarkNum = remarkNum;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public boolean isSupport() {
		return support;
	}

	public void setSupport(boolean support) {
		this.support = support;
	}
}
