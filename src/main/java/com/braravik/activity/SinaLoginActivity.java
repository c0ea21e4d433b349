/*
 * Runs Weibo sign-in and returns the user's profile to the caller. onCreate starts SSO
 * authorization at once, and the SDK reports back through this class as WeiboAuthListener.
 * onActivityResult must pass results to the same SsoHandler for that round trip to finish. A valid
 * token starts a UsersAPI profile lookup, and its JSON reply arrives in onComplete(String) as
 * RequestListener. That method maps the reply into an ExternalUserInfo and finishes with result
 * code 3; a cancel or error shows a toast and finishes without setting a result.
 */
package com.braravik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.ExternalUserInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 新浪微博登录：授权后取用户信息，resultCode 3 带回 externalUserInfo
 */
@ContentView(R.layout.sinalogin)
public class SinaLoginActivity extends BaseActivity implements WeiboAuthListener, RequestListener {
	private static final String APP_KEY = "YOUR_SINA_APP_KEY";
	/**
	 * Kept as a field because onActivityResult must reach the same handler that started
	 * authorization.
	 */
	private SsoHandler ssoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ssoHandler = new SsoHandler(this, new AuthInfo(this, APP_KEY, "https://api.weibo.com/oauth2/default.html", "all"));
		ssoHandler.authorize(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, authorization completed through another activity never reaches
		// onComplete.
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Event(value = R.id.back, type = View.OnClickListener.class)
	private void clickBack(View v) {
		finish();
	}

	@Override
	public void onComplete(Bundle values) {
		Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
		// An invalid token reuses the error path, with a null exception, for its toast and finish.
		if (token.isSessionValid()) {
			// The progress window stays up until the profile reply or an error removes it.
			basehttpsendUtil.showWindow();
			// The token's uid string is parsed to a long for the profile lookup.
			new UsersAPI(this, APP_KEY, token).show(Long.parseLong(token.getUid()), this);
		} else {
			onWeiboException(null);
		}
	}

	@Override
	public void onComplete(String response) {
		basehttpsendUtil.removeWindow();
		JSONObject json = JSON.parseObject(response);
		ExternalUserInfo externalUserInfo = new ExternalUserInfo();
		externalUserInfo.setExtType("SINA");
		externalUserInfo.setExtID(json.getString("idstr"));
		externalUserInfo.setExtName(json.getString("screen_name"));
		// Any gender other than f, including a missing value, maps to male.
		externalUserInfo.setExtSex("f".equals(json.getString("gender")) ? "female" : "male");
		externalUserInfo.setExtIcon(json.getString("profile_image_url"));
		externalUserInfo.setExtBigIcon(json.getString("avatar_large"));
		externalUserInfo.setExtCity(json.getString("location"));
		// The caller reads result code 3 with the externalUserInfo extra.
		setResult(3, new Intent().putExtra("externalUserInfo", externalUserInfo));
		finish();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		basehttpsendUtil.removeWindow();
		UTil.showToast(this, "登录失败");
		finish();
	}

	@Override
	public void onCancel() {
		// No progress window is open before authorization completes, so none is removed here.
		UTil.showToast(this, "取消登录");
		finish();
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
