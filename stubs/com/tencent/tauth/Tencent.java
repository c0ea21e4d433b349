// Stand-in for Tencent's QQ open SDK (sign-in and share): QQ and its servers can't be had here. Sign-in answers
// onCancel unless a test names an account with setTestAccount; share answers onComplete as QQ does when sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
	private static String[] account;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private QQToken token;

	/** Test hook: the QQ account that signs in next (openid null: sign-in is cancelled); gender "男" or "女". */
	public static void setTestAccount(String openid, String accessToken, String nickname, String gender) {
		account = openid == null ? null : new String[] { openid, accessToken, nickname, gender };
	}

	/** The profile QQ holds for a signed-in token, or null. */
	public static JSONObject profile(QQToken t) {
		String[] a = account;
		return a == null || t == null || !a[1].equals(t.getAccessToken()) ? null
				: json("ret", 0, "nickname", a[2], "gender", a[3]);
	}

	private static JSONObject json(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				m.put((String) kv[i], kv[i + 1]);
			}
		}
		return new JSONObject(m);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSupportSSOLogin(Activity activity) {
		// Always true, where the SDK answers false when no QQ app that can sign in is installed.
		return true;
	}

	/**
	 * Only checks that a sign-in happened, since this token never expires; the SDK also checks the
	 * expiry time.
	 */
	public boolean isSessionValid() {
		return token != null;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token = null;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		String[] a = account;
		handler.post(() -> {
			if (a == null) {
				listener.onCancel();
				return;
			}
			token = new QQToken(a[1]);
			listener.onComplete(json("ret", 0, "openid", a[0], "access_token", a[1], "expires_in", 7776000));
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		handler.post(() -> listener.onComplete(json("ret", 0)));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		handler.post(() -> listener.onComplete(json("ret", 0)));
	}
}
