// Stand-in for Sina Weibo's BaseRequest (Weibo can't be had here): a request sent through IWeiboShareAPI.sendRequest.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String transaction;
}
