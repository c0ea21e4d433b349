// Stand-in for Sina Weibo's BaseResponse (Weibo can't be had here): the share answer handed to IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import java.io.Serializable;

public class BaseResponse implements Serializable {
	public int errCode;
}
