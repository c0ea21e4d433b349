// Stand-in for Sina Weibo's TextObject (Weibo can't be had here): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
