// Stand-in for Sina Weibo's WBConstants (Weibo can't be had here): the answer codes.
package com.sina.weibo.sdk.constant;

public class WBConstants {
	public interface ErrorCode {
		int ERR_OK = 0;
	}
}
