/*
 * Listener for journey-page messages: going back, cover tips, sharing, saving, comments,
 * full-screen state, equipment editing, line cloning, sight type, music selection and touch. Each
 * callback receives its message as one string.
 */
package com.braravik.inter;

public interface SendMessageJourneyInterface extends SendMessageListenserInterface {
	public void journeyBack(String msg);
	public void coverSetTip(String msg);
	public void qqshare(String msg);
	public void wechatShare(String msg);
	public void qzoneshare(String msg);
	public void sinaMicroBlogShare(String msg);
	public void saveFile(String msg);
	public void otherZone(String msg);
	public void initComment(String msg);
	public void friendsCircleShare(String msg);
	public void showComment(String msg);
	public void fullScreenState(String msg);
	public void editEquipments(String msg);
	public void cloneLine(String msg);
	public void toSetSightType(String msg);
	public void selectMusic(String msg);
	public void touch(String msg);
}
