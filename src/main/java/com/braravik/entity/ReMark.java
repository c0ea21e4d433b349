/*
 * Plain holder of five strings plus a RefExtend and a ToRemark object, all null until set.
 */
package com.braravik.entity;

public class ReMark {
	private String userID;
	private String userName;
	private String icon;
	private String content;
	/**
	 * Kept as a string; nothing here parses it or uses it to order instances.
	 */
	private String createTime;
	/**
	 * Both nested objects are stored by reference, so a mutation through a getter changes the
	 * object this instance holds.
	 */
	private RefExtend refExtend;
	private ToRemark toRemark;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public RefExtend getRefExtend() {
		return refExtend;
	}

	public void setRefExtend(RefExtend refExtend) {
		this.refExtend = refExtend;
	}

	public ToRemark getToRemark() {
		return toRemark;
	}

	public void setToRemark(ToRemark toRemark) {
		this.toRemark = toRemark;
	}
}
