// Stand-in for Sina Weibo's AuthInfo (Weibo can't be had here): the app's key, redirect and scope, unused by the stand-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
