// Stand-in for Sina Weibo's UsersAPI (Weibo's servers can't be had here): show() answers the profile of the
// account a test named (SsoHandler.setTestAccount) for its token, otherwise a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UsersAPI {
	private final Oauth2AccessToken token;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
		this.token = token;
	}

	public void show(long uid, RequestListener listener) {
		String[] a = SsoHandler.account(token.getToken());
		new Handler(Looper.getMainLooper()).post(() -> {
			if (a == null || !a[0].equals(String.valueOf(uid))) {
				listener.onWeiboException(new WeiboException("invalid token or uid"));
				return;
			}
			// Only these five fields are answered; Weibo's profile carries many more, such as
			// profile_image_url, which read as absent here.
			Map<String, Object> m = new HashMap<>();
			m.put("id", uid);
			m.put("idstr", a[0]);
			m.put("screen_name", a[2]);
			m.put("gender", a[3]);
			m.put("location", a[4]);
			listener.onComplete(new JSONObject(m).toString());
		});
	}
}
