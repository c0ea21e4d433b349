// Stand-in for Tencent QQ's UserInfo (QQ's servers can't be had here): answers the profile of the account
// a test named with Tencent.setTestAccount, for that account's token; otherwise onError.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * The profile holds only ret, nickname and gender, without QQ's picture and other fields.
	 */
	public void getUserInfo(IUiListener listener) {
		JSONObject profile = Tencent.profile(token);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (profile != null) {
				listener.onComplete(profile);
			} else {
				listener.onError(new UiError(100030, "token not signed in", null));
			}
		});
	}
}
