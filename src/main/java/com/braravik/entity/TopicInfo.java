/*
 * Serializable holder of two strings and a TopicExtend, each null until set.
 */
package com.braravik.entity;

import java.io.Serializable;

public class TopicInfo implements Serializable {
	private String topicID;
	private String topicName;
	/**
	 * Kept by reference; the setter and getter pass the same instance through.
	 */
	private TopicExtend extend;

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public TopicExtend getExtend() {
		return extend;
	}

	public void setExtend(TopicExtend extend) {
		this.extend = extend;
	}
}
