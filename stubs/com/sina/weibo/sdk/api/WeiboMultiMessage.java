// Stand-in for Sina Weibo's WeiboMultiMessage (Weibo can't be had here): the shared message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
