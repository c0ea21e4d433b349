/*
 * Signs the user in either with a phone number and password or through QQ, WeChat or Sina, and
 * every path ends in a POST through basehttpsendUtil. The base class then calls
 * handlerSuccessHttp, which unwraps the reply and hands it to hanlerLoginSuccess. That method
 * stores the user in the "config" preferences, switches the app directory to the user's folder,
 * notifies the location service and closes the screen through onBackPressed. The QQ and WeChat
 * buttons are made unclickable while a login is in flight and re-enabled on each exit path. The
 * static code field carries the WeChat authorization code into onActivityResult for request 1.
 */
package com.braravik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.braravik.application.Myapplication;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.ExternalUserInfo;
import com.braravik.omapmobile.R;
import com.braravik.omapmobile.wxapi.WXEntryActivity;
import com.braravik.util.DESUtil;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.UTil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements IUiListener so the QQ login callbacks (onComplete, onError, onCancel) arrive at this
 * activity itself; xUtils inflates the layout and injects the annotated views.
 */
@ContentView(R.layout.thethridlogin)
public class LoginActivity extends BaseActivity implements IUiListener {
	@ViewInject(R.id.loginname)
	EditText loginname;
	@ViewInject(R.id.loginpassword)
	EditText loginpassword;
	@ViewInject(R.id.loginqq_button)
	ImageView loginqq_button;
	@ViewInject(R.id.loginsina_button)
	ImageView loginsina_button;
	@ViewInject(R.id.loginweixin_button)
	ImageView loginweixin_button;
	// /外部登录信息实体类
	ExternalUserInfo externalUserInfo;
	// /qq
	QQAuth mQQAuth;
	Tencent tencent;
	/**
	 * WeChat authorization code, empty meaning none; onActivityResult tests it for request 1 and
	 * weXinLoginHandle resets it once the token call finishes, so one code is never exchanged
	 * twice.
	 */
	public static String code = "";
	/**
	 * Opened in onCreate, so any login callback can write the user id, sex and icon into the
	 * "config" file.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("p10001");

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("p10001");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the soft keyboard, and the event still goes to
		// the default handling.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Runs for every successful login type, so all three third-party buttons are re-enabled here
	 * whichever one started it.
	 */
	private void hanlerLoginSuccess(JSONObject json) {
		// 登陆成功
		loginqq_button.setClickable(true);
		loginweixin_button.setClickable(true);
		loginsina_button.setClickable(true);
		String userid = json.getString("userID");
		String sex = json.getString("sex");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userId", userid);
		// SharedPreferences treats putString with null like remove, so this guard keeps an earlier
		// stored sex when the reply has none.
		if(sex != null){
			editor.putString("sex", sex);
		}
		// commit writes synchronously, so the stored userId is in place before the service is told
		// to start location below.
		editor.commit();
		// 按用户ID设置应用目录
		Myapplication.myAppPath += userid + "/";
		File f = new File(Myapplication.myAppPath);
		if (!f.exists()) {
			f.mkdir();
		}
		DBRawHelper.getInstance(this).updateDbPhotoState();
		UTil.sendMessageToService(LoginActivity.this, "startLocation",
				"android.intent.action.TravelActivity_RECEIVER");
		UTil.showToast(LoginActivity.this, "登录成功");
		onBackPressed();
	}

	// /marster登录
	@Event(R.id.loginlogin_button)
	private void clickmylogin(View v) {
		String name = loginname.getText().toString();
		String password = loginpassword.getText().toString();
		// Both fields must be non-empty; the value list is paired with the name list by position,
		// so the two must stay in the same order.
		if (!name.equals("") && !password.equals("")) {
			String encryptText = encryptChannelID();
			basehttpsendUtil.sendHttpPost("https://www.travelhub.example/loginAction!" + "mobileNoUserlogin_mobile",
					new ArrayList<String>(Arrays.asList(name, password, Myapplication.channelID, Myapplication.device_tokens, "3", encryptText)), "LocalLogin",
					new ArrayList<String>(Arrays.asList("mobileNo", "Password", "channelID", "device_tokens", "deviceType", "encryptText")));
		} else {
			UTil.showToast(LoginActivity.this, "用户名和密码不能为空！");
		}
	}

	private String encryptChannelID() {
		String encryptText;
		try {
			// On any encryption exception a fixed marker string is returned instead, so the login
			// request is still sent.
			encryptText = DESUtil.encrypt(Myapplication.channelID);
		} catch (Exception e) {
			e.printStackTrace();
			encryptText = "wrong DES encryption.";
		}
		return encryptText;
	}

	// /忘记密码
	@Event(value = R.id.forgetpassword, type = View.OnClickListener.class)
	private void clickforgetPassword(View v) {
		startActivityForResult(new Intent(LoginActivity.this, FindPassWordActivity.class), 0);
	}

	// //qq登录
	public void login() {
		// Both objects are rebuilt on each tap; tencent must be set here because onComplete and
		// the WeChat path use it later.
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

		// 判断手机qq是否存在
		if (!tencent.isSupportSSOLogin(LoginActivity.this)) {
			UTil.showToast(LoginActivity.this, "您还没有安装QQ呢！");
		} else {
			// Login starts only when there is no valid session; its result comes back through this
			// activity's IUiListener methods.
			if (!tencent.isSessionValid()) {
				tencent.login(LoginActivity.this, "all", this);
			}
		}
	}

	@Event(value = R.id.loginqq_button, type = View.OnClickListener.class)
	private void clickqq_login(View v) {
		if (UTil.isconnected(LoginActivity.this)) {
			// Disabled against repeated taps; onComplete, onError and onCancel each re-enable it.
			loginqq_button.setClickable(false);
			login();
		} else {
			UTil.showToast(LoginActivity.this, "网络君貌似出走了呢！");
		}
	}

	// ////sina登录
	@Event(value = R.id.loginsina_button, type = View.OnClickListener.class)
	private void clicksina_button(View v) {
		// The Sina screen is expected to return resultCode 3 with a serialized ExternalUserInfo,
		// which onActivityResult posts.
		startActivityForResult(new Intent(LoginActivity.this, SinaLoginActivity.class), 3);
	}

	// /跳转注册
	@Event(value = R.id.loginregister, type = View.OnClickListener.class)
	private void clickregister(View v) {
		startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 0);
	}

	// ////微信登录
	@Event(value = R.id.loginweixin_button, type = View.OnClickListener.class)
	private void clickweixin_login(View v) {
		if (UTil.isconnected(LoginActivity.this)) {
			// Request code 1 routes the return to the WeChat branch of onActivityResult, which
			// then needs code to be non-empty.
			if (Myapplication.api.isWXAppInstalled()) {
				loginweixin_button.setClickable(false);
				startActivityForResult(
						new Intent(LoginActivity.this, WXEntryActivity.class).putExtra("isfirst", true), 1);
			} else {
				UTil.showToast(LoginActivity.this, "您还没有安装微信呢！");
			}

		} else {
			UTil.showToast(LoginActivity.this, "网络君貌似出走了呢！");
		}
	}

	@Override
	public void onCancel() {
		loginqq_button.setClickable(true);
	}

	@Override
	public void onComplete(Object loginResponse) {
		System.out.println("loginqqcomplete");
		// A progress window is shown and stays up until the user-info request calls back, where
		// removeWindow takes it down.
		basehttpsendUtil.showWindow();
		loginqq_button.setClickable(true);
		// The openid comes from the auth response and is kept final because only the inner
		// callback uses it.
		final String id = JSON.parseObject(loginResponse.toString()).getString("openid");
		QQToken qqToken = tencent.getQQToken();
		UserInfo info = new UserInfo(getApplicationContext(), qqToken);
		info.getUserInfo(new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object userInfoResponse) {
				basehttpsendUtil.removeWindow();
				// The QQ session is only needed to read the profile, so it is logged out before
				// the data goes to the server.
				tencent.logout(getApplicationContext());// 注销qq
				externalUserInfo = new ExternalUserInfo();
				JSONObject json_logininfo = JSON.parseObject(userInfoResponse.toString());
				externalUserInfo.setExtType("QQ");
				externalUserInfo.setExtID(id);
				if (json_logininfo.containsKey("nickname")) {
					externalUserInfo.setExtName(json_logininfo.getString("nickname"));
				}
				if (json_logininfo.containsKey("gender")) {
					// Gender "男" maps to "male"; any other value becomes "female".
					externalUserInfo.setExtSex(json_logininfo.getString("gender").equals("男") ? "male" : "female");
				}
				if (json_logininfo.containsKey("figureurl_qq_1")) {
					externalUserInfo.setExtIcon(json_logininfo.getString("figureurl_qq_1"));
					// The small avatar URL is also saved as usericon so it can be shown without
					// the server reply.
					preferences.edit().putString("usericon", externalUserInfo.getExtIcon()).commit();
				}
				if (json_logininfo.containsKey("figureurl_qq_2")) {
					externalUserInfo.setExtBigIcon(json_logininfo.getString("figureurl_qq_2"));
				}
				if (json_logininfo.containsKey("city")) {
					externalUserInfo.setExtCity(json_logininfo.getString("city"));
				}
				externalUserInfo.setChannelID(Myapplication.channelID);
				externalUserInfo.setDevice_tokens(Myapplication.device_tokens);
				externalUserInfo.setDeviceType(3);
				externalUserInfo.setEncryptText(encryptChannelID());
				// //发送到服务器
				basehttpsendUtil.sendHttpPost("http://www.travelhub.example/loginAction!" + "externalUserLoginOrRegister_mobile",
						JSON.toJSONString(externalUserInfo), "sendqq", "externalUserInfo");
			}

			@Override
			public void onError(UiError arg0) {
				basehttpsendUtil.removeWindow();
				tencent.logout(getApplicationContext());// 注销qq
			}
		});
	}

	@Override
	public void onError(UiError arg0) {
		loginqq_button.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void weXinLoginHandle() {
		// Two chained GETs: the code is exchanged for an access token and openid, then those fetch
		// the profile, which is posted to the server.
		RequestParams params = new RequestParams(HttpSendUtil.local("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WECHAT_APP_SECRET" + "&code=" + code
				+ "&grant_type=authorization_code"));
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// Cleared before parsing, so a failed or repeated return never sends the same code
				// again.
				code = "";
				JSONObject json = JSON.parseObject(result);
				// A reply without openid means the exchange failed, so the user is told and the
				// button is re-enabled.
				if (json.containsKey("openid")) {
					RequestParams params = new RequestParams(HttpSendUtil.local("https://api.weixin.qq.com/sns/userinfo?access_token="
							+ json.getString("access_token") + "&openid=" + json.getString("openid")));
					x.http().get(params, new Callback.CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							// tencent is null unless QQ login was tried first in this activity,
							// hence the check before logging out.
							if (tencent != null) {
								tencent.logout(getApplicationContext());// 注销qq
							}
							JSONObject json = JSON.parseObject(result);
							externalUserInfo = new ExternalUserInfo();
							externalUserInfo.setExtType("WECHAT");
							externalUserInfo.setExtBigIcon(json.getString("headimgurl"));
							externalUserInfo.setExtName(json.getString("nickname"));
							externalUserInfo.setExtCity(json.getString("city"));
							externalUserInfo.setExtIcon(json.getString("headimgurl"));
							externalUserInfo.setExtID(json.getString("openid"));
							externalUserInfo.setUnionid(json.getString("unionid"));
							// A WeChat sex of 1 becomes "male"; every other value becomes
							// "female".
							externalUserInfo.setExtSex(json.getInteger("sex") == 1 ? "male" : "female");
							externalUserInfo.setChannelID(Myapplication.channelID);
							externalUserInfo.setDevice_tokens(Myapplication.device_tokens);
							externalUserInfo.setDeviceType(3);
							externalUserInfo.setEncryptText(encryptChannelID());
							// /登陆
							basehttpsendUtil.sendHttpPost("http://www.travelhub.example/loginAction!" + "loginAppByWeChat",
									JSON.toJSONString(externalUserInfo), "sendqq", "externalUserInfo");
						}

						@Override
						public void onError(Throwable throwable, boolean b) {
							UTil.showToast(LoginActivity.this, "登录失败");
							loginweixin_button.setClickable(true);
						}

						@Override
						public void onCancelled(Callback.CancelledException e) {

						}

						@Override
						public void onFinished() {

						}
					});
				} else {
					UTil.showToast(LoginActivity.this, "登录失败");
					loginweixin_button.setClickable(true);
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				// The code is also cleared on a network failure so a later return from WeChat
				// needs a fresh code.
				code = "";
				UTil.showToast(LoginActivity.this, "登录失败");
				loginweixin_button.setClickable(true);
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// 未登录时isTourMainclose为true
		Intent intent = new Intent();
		if (!UTil.isLogin(this)) {
			intent.putExtra("isTourMainclose", true);
		} else {
			intent.putExtra("isTourMainclose", false);
		}
		setResult(0, intent);
		finish();
	}

	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request 1 is the WeChat screen; an empty code means it returned without authorizing.
		if (requestCode == 1) {
			if (code.equals("")) {
				loginweixin_button.setClickable(true);
				UTil.showToast(LoginActivity.this, "登录失败");
			} else {
				weXinLoginHandle();
			}
		}
		// Any child finishing with resultCode 2 closes this screen as well.
		if (resultCode == 2) {
			onBackPressed();
		}
		if (resultCode == 3 && data != null) {
			// This local shadows the field; the device fields are filled here because the Sina
			// screen supplies only the profile.
			ExternalUserInfo externalUserInfo = (ExternalUserInfo) data.getSerializableExtra("externalUserInfo");
			if (externalUserInfo != null) {
				externalUserInfo.setChannelID(Myapplication.channelID);
				externalUserInfo.setDevice_tokens(Myapplication.device_tokens);
				externalUserInfo.setDeviceType(3);
				externalUserInfo.setEncryptText(encryptChannelID());
				basehttpsendUtil.sendHttpPost("http://www.travelhub.example/loginAction!" + "externalUserLoginOrRegister_mobile",
						JSON.toJSONString(externalUserInfo), "sendsina", "externalUserInfo");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handlerSuccessHttp(AbstractRequest abstractRequest) {
		// The reply object holds "returnInfo" as a JSON string, so it is parsed a second time
		// before use; all login tags share this path.
		JSONObject json_returninfo = JSON
				.parseObject(((JSONObject) abstractRequest.getObject()).getString("returnInfo"));
		hanlerLoginSuccess(json_returninfo);
	}

	@Override
	public void handlerFailHttp(AbstractRequest abstractRequest) {
	}
}
