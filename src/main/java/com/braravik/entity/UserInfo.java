/*
 * Serializable user record of six strings, six int counters and two lists, with plain getters and
 * setters and no logic.
 */
package com.braravik.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfo implements Serializable {
	/**
	 * String fields start null and are never checked.
	 */
	private String userID;
	private String userName;
	private String sex;
	private String icon;
	private String bigIcon;
	/**
	 * The int fields default to 0, so an unset value reads the same as a real zero.
	 */
	private int level;
	private int integral;
	private int newsNum;
	private int goSightNum;
	/**
	 * The goSightNum, goCityNum and goCountryNum counters are independent fields; nothing keeps
	 * them consistent with each other or with the lists below.
	 */
	private int goCityNum;
	private int goCountryNum;
	/**
	 * Both lists are stored by reference and the getters return that same list, so changes made
	 * through either reference are visible to the other; they stay null until set.
	 */
	private ArrayList<CreateJourneyList> createJourneyList;
	private ArrayList<DistanceList> distanceList;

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBigIcon() {
		return bigIcon;
	}

	public void setBigIcon(String bigIcon) {
		this.bigIcon = bigIcon;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getNewsNum() {
		return newsNum;
	}

	public void setNewsNum(int newsNum) {
		this.newsNum = newsNum;
	}

	public int getGoSightNum() {
		return goSightNum;
	}

	public void setGoSightNum(int goSightNum) {
		this.goSightNum = goSightNum;
	}

	public int getGoCityNum() {
		return goCityNum;
	}

	public void setGoCityNum(int goCityNum) {
		this.goCityNum = goCityNum;
	}

	public int getGoCountryNum() {
		return goCountryNum;
	}

	public void setGoCountryNum(int goCountryNum) {
		this.goCountryNum = goCountryNum;
	}

	public ArrayList<CreateJourneyList> getCreateJourneyList() {
		return createJourneyList;
	}

	public void setCreateJourneyList(ArrayList<CreateJourneyList> createJourneyList) {
		this.createJourneyList = createJourneyList;
	}

	public ArrayList<DistanceList> getDistanceList() {
		return distanceList;
	}

	public void setDistanceList(ArrayList<DistanceList> distanceList) {
		this.distanceList = distanceList;
	}
}
