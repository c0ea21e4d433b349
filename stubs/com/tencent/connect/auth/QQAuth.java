// Stand-in for Tencent QQ's QQAuth (QQ and its servers can't be had here): the app only creates it.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}
}
