/*
 * Serializable profile of a user from an external account: its type, name, sex, small and large
 * icon, ID, city and unionid. It also holds device tokens, a channel ID, an encrypted text and a
 * device type. It only stores these values; nothing here encrypts, decrypts or looks anything up.
 */
package com.braravik.entity;

import java.io.Serializable;

public class ExternalUserInfo implements Serializable
{
	/**
	 * The accessors here come before the field declarations, which Java allows. The deviceType
	 * initializer still runs at construction.
	 */
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	private String encryptText;
	
	public String getEncryptText() {
		return encryptText;
	}

	public void setEncryptText(String encryptText) {
		this.encryptText = encryptText;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	/**
	 * deviceType is the only field with a preset value and stays 3 unless setDeviceType is called.
	 * All other fields start null.
	 */
	private int deviceType=3;
	/**
	 * device_tokens and channelID are separate strings, and nothing links or checks them here.
	 */
	private String device_tokens;
	public String getDevice_tokens() {
		return device_tokens;
	}

	public void setDevice_tokens(String device_tokens) {
		this.device_tokens = device_tokens;
	}

	private String  channelID;
	private String  extType;
	private String  extName;
	private String  extSex;
	private String  extIcon;
	private String extBigIcon;
	private String extID;
	private String extCity;
	private String unionid;
	
	
	
	public String getExtType() {
		return extType;
	}
	public void setExtType(String extType) {
		this.extType = extType;
	}
	public String getExtName() {
		return extName;
	}
	public void setExtName(String extName) {
		this.extName = extName;
	}
	public String getExtSex() {
		return extSex;
	}
	public void setExtSex(String extSex) {
		this.extSex = extSex;
	}
	public String getExtIcon() {
		return extIcon;
	}
	public void setExtIcon(String extIcon) {
		this.extIcon = extIcon;
	}
	public String getExtBigIcon() {
		return extBigIcon;
	}
	public void setExtBigIcon(String extBigIcon) {
		this.extBigIcon = extBigIcon;
	}
	public String getExtID() {
		return extID;
	}
	public void setExtID(String extID) {
		this.extID = extID;
	}
	public String getExtCity() {
		return extCity;
	}
	public void setExtCity(String extCity) {
		this.extCity = extCity;
	}
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
	
}
