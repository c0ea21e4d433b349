/*
 * Plain holder of ten string fields and one boolean with getters and setters and no logic.
 */
package com.braravik.entity;

public class Message {
	/**
	 * Every string field stays null until its setter runs; nothing here validates, trims or
	 * relates them to each other.
	 */
	private String fromID;
	private String userName;
	private String icon;
	private String subMessageType;
	private String topicName;
	private String shortContents;
	private String targetRemark;
	private String targetID;
	private String secondTargetID;
	/**
	 * Kept as a string, so nothing in this class parses, formats or orders by it.
	 */
	private String createTime;
	/**
	 * A primitive, so an object whose setter is never called reads as false rather than null.
	 */
	private boolean ifNew;

	public String getFromID() {
		return fromID;
	}

	public void setFromID(String fromID) {
		this.fromID = fromID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSubMessageType() {
		return subMessageType;
	}

	public void setSubMessageType(String subMessageType) {
		this.subMessageType = subMessageType;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getShortContents() {
		return shortContents;
	}

	public void setShortContents(String shortContents) {
		this.shortContents = shortContents;
	}

	public String getTargetRemark() {
		return targetRemark;
	}

	public void setTargetRemark(String targetRemark) {
		this.targetRemark = targetRemark;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public String getSecondTargetID() {
		return secondTargetID;
	}

	public void setSecondTargetID(String secondTargetID) {
		this.secondTargetID = secondTargetID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Bean-style boolean getter; the name keeps the field's "if" prefix, so a reflective mapper
	 * would see the property as ifNew.
	 */
	public boolean isIfNew() {
		return ifNew;
	}

	public void setIfNew(boolean ifNew) {
		this.ifNew = ifNew;
	}
}
