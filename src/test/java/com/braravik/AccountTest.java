/*
 * Walks the account screens under Robolectric against the backend replacement. Each test opens
 * screens with the base helpers, types and clicks as a user would, and waits on the main looper
 * for HttpSendUtil replies. It then checks both the screen and the backend's record through
 * AcctData. A screen started by another is caught from the starter's shadow and opened from that
 * intent. Results are handed back with result, so the starter reacts as it would on a device.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.braravik.activity.AboutUsActivity;
import com.braravik.activity.BraravikMainActivity;
import com.braravik.activity.FeedBackActivity;
import com.braravik.activity.FindPassWordActivity;
import com.braravik.activity.LoginActivity;
import com.braravik.activity.NewZoneActivity;
import com.braravik.activity.PrivacyActivity;
import com.braravik.activity.RegisterActivity;
import com.braravik.activity.SettingActivity;
import com.braravik.application.Myapplication;
import com.braravik.entity.UserInfo;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.braravik.util.UTil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URL;

import backend.AcctData;
import backend.SmsCodes;
import backend.TestUsers;

/** Registering, resetting the password, the profile settings with feedback and about, and logging out. */
public class AccountTest extends AcctTestBase {
	@Test
	public void registerWithTheSmsCodeAfterReadingThePrivacyText() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.loginregister);
		Intent asked = started(login, RegisterActivity.class);
		RegisterActivity register = open(RegisterActivity.class, asked);
		click(register, R.id.appprivacy);
		PrivacyActivity privacy = next(register, PrivacyActivity.class);
		assertEquals("用户隐私协议", text(privacy, R.id.tukutitle));
		assertFalse(text(privacy, R.id.privacytext).isEmpty());
		// A fresh number each run, so registering never meets an account already made.
		String mobile = "135" + (10000000 + counter++);
		type(register, R.id.usernumber, mobile);
		click(register, R.id.validate);
		// The button shows a countdown once the code request was answered, so the backend holds
		// the code by then.
		waitFor(() -> text(register, R.id.validate).startsWith("还剩"));
		// The nick and password carry &, + and spaces, and they must reach the backend unchanged
		// through the form post.
		type(register, R.id.usernick, "山&海 旅行者");
		type(register, R.id.userpassword, "se&cr+t#2");
		type(register, R.id.validate_ed, SmsCodes.of("reg", mobile));
		((CheckBox) register.findViewById(R.id.isagree)).setChecked(true);
		click(register, R.id.app_register);
		waitFor(register::isFinishing);
		JSONObject user = AcctData.user(UTil.getUserId(app()));
		assertEquals("山&海 旅行者", user.getString("userName"));
		assertEquals("se&cr+t#2", user.getString("password"));
		assertEquals(mobile, user.getString("mobileNo"));
		// Hands the register screen's result to the login screen, which then finishes itself.
		result(login, asked, register);
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetThePassword() throws Exception {
		// Seeds a user with a known phone and an old password, as if registered earlier.
		String mobile = "135" + (10000000 + counter++), id = TestUsers.add(mobile, "secret1");
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.forgetpassword);
		Intent asked = started(login, FindPassWordActivity.class);
		FindPassWordActivity reset = open(FindPassWordActivity.class, asked);
		type(reset, R.id.forginname, mobile);
		click(reset, R.id.forgetinvalidate);
		waitFor(() -> text(reset, R.id.forgetinvalidate).startsWith("还剩"));
		type(reset, R.id.forginvalidate_ed, SmsCodes.of("pwd", mobile));
		type(reset, R.id.forginpassword, "new&pa+ss 1");
		click(reset, R.id.findlogin);
		waitFor(reset::isFinishing);
		assertEquals("new&pa+ss 1", AcctData.user(id).getString("password"));
		// Resetting the password also leaves the app signed in as that user.
		assertEquals(id, UTil.getUserId(app()));
		result(login, asked, reset);
		assertTrue(login.isFinishing());
	}

	/** from the zone page's setUserInfo: nick, sex and a gallery icon, uploaded and saved on back */
	@Test
	public void profileSettingsSaveNickSexAndUploadedIcon() throws Exception {
		String id = signIn();
		NewZoneActivity zone = open(NewZoneActivity.class, new Intent());
		// Sends the page's own setUserInfo call through the JavaScript bridge, as a tap on the
		// page would.
		bridge(zone).emit(pageCall(zone, "setUserInfo"));
		SettingActivity setting = next(zone, SettingActivity.class);
		type(setting, R.id.nick, "新昵称");
		click(setting, R.id.radiofemale);
		click(setting, R.id.settingusericon);
		// Item 0 of the icon dialog leads to the gallery pick that pickIcon answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickIcon(setting);
		click(setting, R.id.tukutitle2back);
		waitFor(setting::isFinishing);
		JSONObject user = AcctData.user(id);
		assertEquals("新昵称", user.getString("userName"));
		assertEquals("female", user.getString("sex"));
		assertEquals("female", UTil.getSex(app()));
		String icon = app().getSharedPreferences("config", 0).getString("usericon", "");
		// The saved preference is the image base url plus the icon path the backend stored.
		assertEquals(Myapplication.ImageUrl + user.getString("icon"), icon);
		// The icon url must be served with a non-empty body.
		assertTrue(new URL(icon).openStream().readAllBytes().length > 0);
		// a later visit that changes only the nick keeps the saved icon
		bridge(zone).emit(pageCall(zone, "setUserInfo"));
		SettingActivity again = next(zone, SettingActivity.class);
		type(again, R.id.nick, "又一个昵称");
		click(again, R.id.tukutitle2back);
		waitFor(again::isFinishing);
		assertEquals(icon, app().getSharedPreferences("config", 0).getString("usericon", ""));
	}

	/** an icon that can't be saved is dropped; a failed upload saves nothing and says so */
	@Test
	public void iconNotSavedOrNotUploaded() throws Exception {
		// Keeps the app path and the storage property, so finally can restore them for later
		// tests.
		String id = signIn(), path = Myapplication.myAppPath, storage = System.getProperty("braravik.storage");
		// A plain file, used below as a folder and as a storage place, so nothing can be written
		// inside it.
		File blocked = File.createTempFile("blocked", ".jpg");
		try {
			for (int i = 0; i < 2; i++) {
				SettingActivity setting = open(SettingActivity.class, new Intent().putExtra("userinfo", info(id)));
				click(setting, R.id.settingusericon);
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
				// Pass 0 points the app path inside the file, so the cropped icon cannot be saved.
				// Pass 1 uses the real path.
				Myapplication.myAppPath = i == 0 ? blocked.getPath() + "/" : path;
				pickIcon(setting);
				// Pass 1 points storage at the file after the pick, so the upload fails when back
				// is pressed.
				if (i == 1) System.setProperty("braravik.storage", blocked.getPath());
				click(setting, R.id.tukutitle2back);
				if (i == 0) waitFor(setting::isFinishing);
				else waitFor(() -> "图像上传失败！".equals(toast()));
				// An unsaved icon still lets the screen close, but a failed upload keeps it open.
				assertEquals(i == 0, setting.isFinishing());
			}
		} finally {
			Myapplication.myAppPath = path;
			if (storage == null) System.clearProperty("braravik.storage");
			else System.setProperty("braravik.storage", storage);
		}
		// Neither pass changed the stored icon.
		assertEquals("", AcctData.user(id).getString("icon"));
	}

	@Test
	public void logOutStopsLocationAndReturnsToTheStart() throws Exception {
		String id = signIn();
		// Grants location, so the service can register for updates.
		shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(GPSLocationService.class).create();
		UTil.sendMessageToService(app(), "startLocation", GPSLocationService.ACTION);
		shadowOf(Looper.getMainLooper()).idle();
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Confirms the service is listening before the logout.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		SettingActivity setting = open(SettingActivity.class, new Intent().putExtra("userinfo", info(id)));
		click(setting, R.id.setok);
		// The neutral button of the logout dialog confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(UTil.isLogin(app()));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		started(setting, BraravikMainActivity.class);
		// The settings screen hands result code 1 back to its starter as it leaves.
		assertEquals(1, shadowOf(setting).getResultCode());
	}

	@Test
	public void feedbackAndAbout() throws Exception {
		String id = signIn();
		SettingActivity setting = open(SettingActivity.class, new Intent().putExtra("userinfo", info(id)));
		click(setting, R.id.feedback);
		FeedBackActivity feedback = next(setting, FeedBackActivity.class);
		type(feedback, R.id.feedback_content, "地图很好用");
		click(feedback, R.id.feedback_sumbit);
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢你的反馈!", toast());
		// Joined into one string, so a failure shows both the user and the text.
		assertEquals(id + " 地图很好用", AcctData.lastAdvice().getString("userID") + " " + AcctData.lastAdvice().getString("advice"));
		click(setting, R.id.aboutus);
		assertEquals("v1.0", text(next(setting, AboutUsActivity.class), R.id.version));
	}

	/** the profile as the zone page hands it to the settings */
	static UserInfo info(String id) {
		// Round-trips the stored user through JSON into UserInfo, as the settings screen gets it
		// in its userinfo extra.
		return JSONObject.parseObject(AcctData.user(id).toJSONString(), UserInfo.class);
	}
}
