/*
 * Drives the main screen and LoginActivity through Robolectric against the test backend. It checks
 * that start asks for sign-in over the four tabs, and that phone sign-in refuses an empty field
 * locally and shows the backend's refusal of a wrong password. It checks that the publish tab
 * opens the editor for a user without notes and a dialog once notes exist. It also checks that QQ,
 * Sina and WeChat sign-in each make a backend user from a profile set on the SDK's static test
 * account. Those accounts and LoginActivity.code are static, so each test sets what it needs and
 * noAccounts clears them, while counter keeps each test's phone numbers and third-party ids apart.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.RadioButton;

import com.braravik.activity.BraravikMainActivity;
import com.braravik.activity.EditTripChangeActivity;
import com.braravik.activity.LoginActivity;
import com.braravik.activity.SinaLoginActivity;
import com.braravik.omapmobile.R;
import com.braravik.omapmobile.wxapi.WXEntryActivity;
import com.braravik.service.GPSLocationService;
import com.braravik.util.UTil;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import backend.AcctData;
import backend.TestTopics;
import backend.TestUsers;

/** The start with its tabs, and signing in by phone, QQ, WeChat and Sina. */
public class StartAndLoginTest extends AcctTestBase {
	/**
	 * Runs after every test, because the SDK test accounts and LoginActivity.code are static and
	 * would otherwise carry into the next test's sign-in.
	 */
	@After
	public void noAccounts() {
		Tencent.setTestAccount(null, null, null, null);
		SsoHandler.setTestAccount(null, null, null, null, null);
		WXAPIFactory.setTestAccount(null, null, 0, null);
		LoginActivity.code = "";
	}

	@Test
	public void startOpensLoginOverTheTabsWhichRemainAfterSignIn() throws Exception {
		// counter++ gives each test its own number, so counter 5 gives 13610000005, and a password
		// holding & and + shows it reaches the backend intact.
		String mobile = "136" + (10000000 + counter++), id = TestUsers.add(mobile, "se&cr+t 1");
		// The location permission is granted before the service is created, so it can register for
		// updates, which the last assertion checks.
		shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(GPSLocationService.class).create();
		BraravikMainActivity main = Robolectric.buildActivity(BraravikMainActivity.class).setup().get();
		// The four tab specs exist even before anyone has signed in.
		for (String tab : new String[] { "首页", "发布", "出行", "个人" }) assertNotNull(shadowOf(main.getTabHost()).getSpecByTag(tab));
		// Without a stored user the main screen starts LoginActivity at once, and asked is kept so
		// the login's result can be handed back with the same intent.
		Intent asked = shadowOf(main).getNextStartedActivity();
		LoginActivity login = open(LoginActivity.class, asked);
		type(login, R.id.loginname, mobile);
		type(login, R.id.loginpassword, "se&cr+t 1");
		click(login, R.id.loginlogin_button);
		// The backend's answer is not immediate, so the test polls until the login screen finishes
		// instead of asserting right after the click.
		waitFor(login::isFinishing);
		assertEquals(id, UTil.getUserId(app()));
		// Once the login's result is delivered, the main screen must stay open on tab index 0.
		result(main, asked, login);
		assertFalse(main.isFinishing());
		assertEquals(0, main.getTabHost().getCurrentTab());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void emptyFieldSendsNothingAndWrongPasswordShowsTheRefusal() throws Exception {
		String mobile = "136" + (10000000 + counter++);
		TestUsers.add(mobile, "secret1");
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.loginname, mobile);
		// Only the name is filled, so the app refuses with a toast and opens no dialog at all.
		click(login, R.id.loginlogin_button);
		assertEquals("用户名和密码不能为空！", toast());
		assertNull(ShadowDialog.getLatestDialog());
		type(login, R.id.loginpassword, "wrong1");
		click(login, R.id.loginlogin_button);
		// The empty-field toast stays the latest until the backend answers, so the wait is on the
		// toast text changing.
		waitFor(() -> !"用户名和密码不能为空！".equals(toast()));
		assertEquals("手机号或密码错误", toast());
		// A refused password leaves no stored user and keeps the login screen open.
		assertFalse(UTil.isLogin(app()) || login.isFinishing());
	}

	@Test
	public void publishTabOpensTheEditorOrTheDialogAndTheZone() throws Exception {
		// signIn returns the new user's id, which is used below to give that user notes.
		String id = signIn();
		BraravikMainActivity main = Robolectric.buildActivity(BraravikMainActivity.class).setup().get();
		// With no notes yet, pressing publish goes straight to EditTripChangeActivity.
		main.findViewById(R.id.radio_button2).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		started(main, EditTripChangeActivity.class);
		// Three notes by this user change what the publish button does on the next press.
		for (int i = 0; i < 3; i++) TestTopics.add(id, "游记" + i, 0, 0);
		// Checking the first radio button and then the second again makes the second press a new
		// selection, since clicking an already checked RadioButton fires no change.
		main.findViewById(R.id.radio_button1).performClick();
		main.findViewById(R.id.radio_button2).performClick();
		// A ProgressDialog shows while the notes load, and the wait ends once the latest alert
		// dialog is something else.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The dialog's negative button leads to the personal tab, so radio_button4 is checked, the
		// tab index is 3 and no editor is started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button4)).isChecked());
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void signInByQQ() throws Exception {
		// A QQ test account with an openid and token unique per counter, a nickname and the gender
		// 女, which must be stored as female.
		Tencent.setTestAccount("qq" + counter, "qqtoken" + counter++, "小Q", "女");
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.loginqq_button);
		waitFor(login::isFinishing);
		assertEquals("小Q", AcctData.user(UTil.getUserId(app())).getString("userName"));
		assertEquals("female", UTil.getSex(app()));
	}

	@Test
	public void signInBySina() throws Exception {
		// The Sina account's gender "f" must also end up as female, and its last value, a city, is
		// not checked here.
		SsoHandler.setTestAccount("5" + counter, "wbtoken" + counter++, "微博客", "f", "杭州");
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.loginsina_button);
		// Unlike QQ, which finishes in place, Sina sign-in runs through SinaLoginActivity, whose
		// result is then handed back to the login screen.
		Intent asked = started(login, SinaLoginActivity.class);
		SinaLoginActivity sina = open(SinaLoginActivity.class, asked);
		waitFor(sina::isFinishing);
		result(login, asked, sina);
		waitFor(login::isFinishing);
		assertEquals("微博客", AcctData.user(UTil.getUserId(app())).getString("userName"));
		assertEquals("female", UTil.getSex(app()));
	}

	/** cancelled, then a code WeChat did not give fails, then a named account signs in as a user made from its profile */
	@Test
	public void signInByWeChatRefusesOtherCodesAndMakesAUserFromTheProfile() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.loginweixin_button);
		Intent asked = started(login, WXEntryActivity.class);
		WXEntryActivity wx = open(WXEntryActivity.class, asked);
		// With no WeChat test account set, the entry screen finishes at once, which is the
		// cancelled case.
		assertTrue(wx.isFinishing());
		// The application context then starts a second WXEntryActivity, and it is opened as well
		// before the result goes back to login.
		open(WXEntryActivity.class, started(app(), WXEntryActivity.class));
		result(login, asked, wx);
		assertEquals("登录失败", toast());
		click(login, R.id.loginweixin_button);
		open(WXEntryActivity.class, started(login, WXEntryActivity.class));
		open(WXEntryActivity.class, started(app(), WXEntryActivity.class));
		// LoginActivity.code carries the code handed back to login, and "notgiven" is one the test
		// WeChat service never issued.
		LoginActivity.code = "notgiven";
		result(login, asked, wx);
		// The WeChat button becomes clickable again once the attempt has ended, so waiting for it
		// marks the end of the failed round.
		waitFor(login.findViewById(R.id.loginweixin_button)::isClickable);
		assertEquals("登录失败", toast());
		assertFalse(UTil.isLogin(app()));
		// WeChat's token answer fails (code "down"), then its user-info answer: each says so and the button works again
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler answers a path ending in access_token with a token unless the query holds
		// code=down. Any other path, including the user-info request, gets a 500 with length -1,
		// meaning no body.
		failing.createContext("/", x -> {
			byte[] token = "{\"access_token\":\"t\",\"openid\":\"o\"}".getBytes();
			boolean ok = x.getRequestURI().getPath().endsWith("access_token") && !x.getRequestURI().getQuery().contains("code=down");
			x.sendResponseHeaders(ok ? 200 : 500, ok ? token.length : -1);
			if (ok) x.getResponseBody().write(token);
			x.close();
		});
		failing.start();
		try {
			// Port 0 let the system choose a free port, and the server's address with that port is
			// passed to withServer for the loop.
			withServer("http://127.0.0.1:" + failing.getAddress().getPort(), () -> {
				for (String code : new String[] { "down", "given" }) {
					click(login, R.id.loginweixin_button);
					open(WXEntryActivity.class, started(login, WXEntryActivity.class));
					open(WXEntryActivity.class, started(app(), WXEntryActivity.class));
					LoginActivity.code = code;
					// Resetting the toast shadow keeps the previous round's failure toast from
					// satisfying this round's assertion.
					ShadowToast.reset();
					result(login, asked, wx);
					waitFor(login.findViewById(R.id.loginweixin_button)::isClickable);
					assertEquals("登录失败", toast());
				}
			});
		} finally {
			// The server is stopped without delay even when an assertion in the loop failed.
			failing.stop(0);
		}
		// A WeChat profile with gender 2, which must be stored as female, and a city.
		WXAPIFactory.setTestAccount("wx" + counter++, "微信客", 2, "成都");
		click(login, R.id.loginweixin_button);
		open(WXEntryActivity.class, started(login, WXEntryActivity.class));
		open(WXEntryActivity.class, started(app(), WXEntryActivity.class));
		result(login, asked, wx);
		waitFor(login::isFinishing);
		assertEquals("登录成功", toast());
		JSONObject user = AcctData.user(UTil.getUserId(app()));
		assertEquals("微信客", user.getString("userName"));
		assertEquals("female", user.getString("sex"));
	}
}
