/*
 * Exercises HttpSendUtil and the UTil helpers against the test backend. Each request goes through
 * call from backend.Requests, which hands the test a fresh HttpSendUtil and returns the Message it
 * posts. A reply arrives as what 500 with an AbstractRequest that carries the request type and
 * either the util's JSON or the saved path. A refusal arrives as 404 with the HTTP status. The
 * utility test uses SharedPreferences "config" across its steps, so signing in must come before
 * the logout checks.
 */
package com.braravik;

import static backend.Requests.call;
import static backend.Requests.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.braravik.application.Myapplication;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.UserInfo;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.TCUtil;
import com.braravik.util.UTil;
import com.braravik.util.XMLUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.TestTopics;

/** HttpSendUtil's reply, failure and download paths, and the UTil rules the screens use. */
public class HttpAndUtilTest extends AppTest {
	/** FeedBackActivity's post: the body reaches the server intact, the reply comes as 500 with the type and the JSON */
	@Test
	public void replyCarriesTypeAndJson() throws Exception {
		// The advice mixes '&', '=', '+' and '%' with CJK text, so the last assert fails unless
		// the form body is encoded and decoded intact.
		String uid = signIn(), advice = "路线 a&b=c+d 100%";
		// A one-element array lets the lambda pass the util out, because a lambda can only capture
		// effectively final locals.
		HttpSendUtil[] util = new HttpSendUtil[1];
		Message m = call(true, u -> {
			util[0] = u;
			u.sendHttpPost("http://www.travelmap.example/messageAction!sendAdvice", new ArrayList<>(List.of(uid, advice)), "sumbit",
					new ArrayList<>(List.of("userID", "advice")));
		});
		AbstractRequest r = (AbstractRequest) m.obj;
		assertEquals(500, m.what);
		assertEquals("sumbit", r.getType());
		// assertSame checks that the message carries the very JSON object the util holds.
		assertSame(util[0].getJson(), r.getObject());
		// returnInfo is itself a JSON string, so it is parsed a second time before advice is read
		// back.
		assertEquals(advice, JSON.parseObject(util[0].getJson().getString("returnInfo")).getString("advice"));
		// RegisterActivity sets the type to "" when the number changes while its code request is out
		m = call(true, u -> {
			u.sendHttpGet("http://www.photoshare.example/loginAction!registerValidateSms_mobile?mobileNo=13700000001", "getValidate");
			// The type is changed after the request has gone out, and the reply still reports the
			// new value, so the reply carries the type current when it arrives.
			u.setType("");
		});
		assertEquals("", ((AbstractRequest) m.obj).getType());
	}

	/** a refusal is 404 with the status only after setSendFail(true); a network failure without it is a toast and no message */
	@Test
	public void failurePaths() throws Exception {
		// A wrong password is refused. The message object is the status 403, not a parsed body.
		Message m = call(true, u -> u.sendHttpGet("http://www.travelhub.example/loginAction!mobileNoUserlogin_mobile?mobileNo=1&Password=x", "LocalLogin"));
		assertEquals(404, m.what);
		assertEquals(403, ((AbstractRequest) m.obj).getObject());
		boolean[] got = new boolean[1];
		// Nothing listens on port 1 of loopback, so the connection fails and the failure path runs
		// instead of a reply.
		withServer("http://127.0.0.1:1", () -> {
			// The handler only records whether any message came. Without setSendFail, none may
			// reach it.
			new HttpSendUtil(app(), new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					got[0] = true;
				}
			}).sendHttpGet("http://www.travelhub.example/homeAction!returnTopicList?pageNum=1", "refresh");
			// The request runs off the main thread, so the test polls until the toast shows.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		});
		assertEquals("网络君貌似出走了，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertFalse(got[0]);
	}

	/** JourneyActivity's image download from ImageUrl saves the file */
	@Test
	public void download() throws Exception {
		// Arbitrary bytes. The test only checks that they come back unchanged.
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		// The file goes into the storage directory named by braravik.storage, or a temp-dir
		// default, where the download of ImageUrl plus its name finds it.
		File stored = new File(System.getProperty("braravik.storage", System.getProperty("java.io.tmpdir") + "/braravik-storage"), "dl-test.jpg");
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), jpeg);
		String path = Myapplication.myAppPath + "saved.jpg";
		// The query after '?' must not stop the file from being found, since the saved bytes must
		// equal those written.
		Message m = call(false, u -> u.Download(Myapplication.ImageUrl + "dl-test.jpg?imageView2/2/w/1080", path, "", false));
		assertEquals(500, m.what);
		// For a download, the reply object is the destination path, not JSON.
		assertEquals(path, ((AbstractRequest) m.obj).getObject());
		assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));
	}

	/** sign-in state, drafts, counts, distances, the dates of the zone lists and a track's GPX times */
	@Test
	public void utilRules() throws Exception {
		String uid = signIn();
		// A sex and an icon are stored so that outLogin can be seen to reset them: afterwards
		// getSex falls back to "male" and usericon is gone.
		app().getSharedPreferences("config", 0).edit().putString("sex", "female").putString("usericon", "i.jpg").commit();
		assertTrue(UTil.isLogin(app()));
		assertEquals("female", UTil.getSex(app()));
		// the date MyZoneActivity shows for a topic posted just now
		TestTopics.add(uid, "刚写的", 0, 0);
		UserInfo me = JSON.toJavaObject(post("http://x.example/userAction!returnUserInfo_mobile?targetUserID=" + uid + "&userID=" + uid)
				.getJSONObject("userInfo"), UserInfo.class);
		// The $date string has a 'T' between date and time and a fraction after '.', so it is
		// rebuilt as "date time" without the fraction.
		String[] dates = me.getCreateJourneyList().get(0).getCreateTime().get$date().split("T");
		assertEquals("刚刚", UTil.dateToChina(dates[0] + " " + dates[1].split("\\.")[0], true));
		UTil.outLogin(app());
		assertFalse(UTil.isLogin(app()));
		assertEquals("male", UTil.getSex(app()));
		assertNull(app().getSharedPreferences("config", 0).getString("usericon", null));

		// A draft as stored: two JSON parts joined by '@', saved under the trip name and read back
		// whole.
		String draft = "{\"tripMapID\":\"t1\"}@{\"x\":1}";
		UTil.SaveStringToFile("出行中", draft);
		assertTrue(UTil.isExistTripmapFile("出行中"));
		assertEquals(draft, UTil.getStringFromFile("出行中"));
		UTil.deleteTripmapFile("出行中");
		assertNull(UTil.getStringFromFile("出行中"));

		// Below ten thousand the number is left as is. From there up it shows tens of thousands to
		// one decimal, so 12345 becomes 1.2万.
		assertEquals("9999", UTil.formatNum(9999));
		assertEquals("1.2万", UTil.formatNum(12345));
		// Loc takes longitude first, while TCUtil takes latitude first, so the argument order
		// differs between the two calls.
		Loc palace = new Loc(116.3972, 39.9163), summer = new Loc(116.2755, 39.9999);
		double d = TCUtil.getShortestDistanceBetweenTowCandidates(39.9163, 116.3972, 39.9999, 116.2755);
		// The two distance methods must agree within half a percent of d.
		assertEquals(d, UTil.calculateLineDistancebyAMap(palace, summer), d * 0.005);

		// a track's GPX times are UTC, as their Z says (the device is at GMT+08:00)
		KeyPoint start = new KeyPoint(palace, new Date(0), 0f);
		start.setType("START");
		ByteArrayOutputStream gpx = new ByteArrayOutputStream();
		// The GPX is written to memory and decoded as UTF-8 to search its text.
		XMLUtil.saveKeyPointList2GPX(new ArrayList<>(List.of(start)), gpx);
		assertTrue(gpx.toString("UTF-8").contains("<time>1970-01-01T00:00:00Z</time>"));
	}
}
