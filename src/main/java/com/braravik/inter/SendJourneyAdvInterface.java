/*
 * Listener for share actions to several social targets, each receiving a string message.
 */
package com.braravik.inter;

public interface SendJourneyAdvInterface extends SendMessageListenserInterface {
	public void wechatShare(String msg);
	public void friendsCircleShare(String msg);
	public void qqshare(String msg);
	public void qzoneshare(String msg);
	public void sinaMicroBlogShare(String msg);
}
