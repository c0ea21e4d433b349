// Stand-in for Sina Weibo's WeiboException (Weibo and its servers can't be had here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
