/*
 * Zone-page listener for viewing, writing, editing and deleting topics, messages, going home and
 * user info, each taking a string.
 */
package com.braravik.inter;

public interface SendMessageZoneInterface extends SendMessageListenserInterface {

	public void viewTopic(String msg);
	public void homeBack(String msg);
	public void viewMsg(String msg);
	public void writeNew(String msg);
	public void editTopic(String msg);
	public void delTopic(String msg);
	public void setUserInfo(String msg);
}
