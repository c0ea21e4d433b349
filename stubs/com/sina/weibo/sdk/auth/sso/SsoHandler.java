// Stand-in for Sina Weibo's SSO sign-in: Weibo can't be had here. authorize answers onCancel unless a test
// names an account with setTestAccount; UsersAPI.show answers that account's profile.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private static String[] account;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** Test hook: the Weibo account that signs in next (uid null: sign-in is cancelled); gender "m" or "f". */
	public static void setTestAccount(String uid, String accessToken, String screenName, String gender, String location) {
		account = uid == null ? null : new String[] { uid, accessToken, screenName, gender, location };
	}

	/** The named account as {uid, token, screen name, gender, location} if the token is its, else null. */
	public static String[] account(String accessToken) {
		String[] a = account;
		return a != null && a[1].equals(accessToken) ? a : null;
	}

	public void authorize(WeiboAuthListener listener) {
		String[] a = account;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (a == null) {
				listener.onCancel();
				return;
			}
			Bundle values = new Bundle();
			values.putString("uid", a[0]);
			values.putString("access_token", a[1]);
			// Fixed at 2592000 seconds, where Weibo answers with the token's own lifetime.
			values.putString("expires_in", "2592000");
			listener.onComplete(values);
		});
	}

	/** The stand-in answers in authorize, without a Weibo activity, so there is no result to read here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
