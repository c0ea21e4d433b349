/*
 * Serializable record for one created journey topic. It holds the topic ID, name and CreateTime,
 * counters for support, collect, remark and read, and a photo ID with a file extension. It only
 * holds data, and every setter stores its value as given, without checks.
 */
package com.braravik.entity;

import java.io.Serializable;

public class CreateJourneyList implements Serializable {

	private String topicID;
	private CreateTime createTime;
	private String topicName;
	private int supportNum;
	private int collectNum;
	private int remarkNum;
	/**
	 * The photo ID and file extension are kept as two separate strings, and no file name is built
	 * from them here.
	 */
	private String photoID;
	private String fileExt;
	/**
	 * readNum is declared last but, like the other counters, reads 0 until its setter is called.
	 */
	private int  readNum;
	
	public int getReadNum() {
		return readNum;
	}
	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}
	public String getTopicID() {
		return topicID;
	}
	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}
	public CreateTime getCreateTime() {
		return createTime;
	}
	public void setCreateTime(CreateTime createTime) {
		this.createTime = createTime;
	}
	public String getTopicName() {
		return topicName;
	}
	public int getSupportNum() {
		return supportNum;
	}
	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}
	public int getCollectNum() {
		return collectNum;
	}
	public void setCollectNum(int collectNum) {
		this.collectNum = collectNum;
	}
	public int getRemarkNum() {
		return remarkNum;
	}
	public void setRemarkNum(int remarkNum) {
		this.remarkNum = remarkNum;
	}
	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}
	public String getPhotoID() {
		return photoID;
	}
	public void setPhotoID(String photoID) {
		this.photoID = photoID;
	}
	public String getFileExt() {
		return fileExt;
	}
	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}
	
}
