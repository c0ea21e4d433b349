package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.activity.LoginActivity;
import com.braravik.activity.RegisterActivity;
import com.braravik.entity.AbstractRequest;
import com.braravik.entity.Element;
import com.braravik.entity.LocInfo;
import com.braravik.entity.Path;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.entity.TripMap;
import com.braravik.omapmobile.R;
import com.braravik.util.HttpSendUtil;
import com.braravik.util.TCUtil;
import com.braravik.util.UTil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import backend.SmsCodes;

/** The backend replacement's rules the jobs rest on, reached as the app reaches them. */
public class BackendRulesTest extends AppTest {
	/** sends through HttpSendUtil as the screens do; returns the message its handler gets */
	static Message call(boolean sendFail, Consumer<HttpSendUtil> send) throws InterruptedException {
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				got[0] = Message.obtain(m);
			}
		};
		HttpSendUtil u = new HttpSendUtil(app(), h);
		u.setIsshowWindow(false);
		u.setSendFail(sendFail);
		send.accept(u);
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** the returnInfo of a POST of key, value, key, value... as the screens post them */
	static JSONObject post(String url, String... kv) throws InterruptedException {
		ArrayList<String> keys = new ArrayList<>(), values = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) {
			keys.add(kv[i]);
			values.add(kv[i + 1]);
		}
		Message m = call(true, u -> u.sendHttpPost(url, values, "t", keys));
		assertEquals(url + " " + ((AbstractRequest) m.obj).getObject(), 500, m.what);
		return JSON.parseObject(((JSONObject) ((AbstractRequest) m.obj).getObject()).getString("returnInfo"));
	}

	/** posts a public topic as EditTripChangeActivity does */
	static String postTopic(String userId, String name) throws InterruptedException {
		return post("http://www.travelnotes.example/topicAction!addTopicOrChange", "topicInfo",
				"{\"topicScope\":\"PUBLIC\",\"topicType\":\"JOURNEY\",\"topicName\":\"" + name + "\",\"tripMap\":{}}", "userID", userId)
				.getString("topicID");
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void registerThenSignIn() throws Exception {
		String mobile = "13800138077";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Thread.sleep(310); // xUtils 3 drops a click that comes within 300 ms of the one before
		login.findViewById(R.id.loginregister).performClick();
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
		type(register, R.id.usernumber, mobile);
		Thread.sleep(310);
		register.findViewById(R.id.validate).performClick();
		waitFor(() -> ((TextView) register.findViewById(R.id.validate)).getText().toString().startsWith("还剩"));
		type(register, R.id.userpassword, "secret9");
		type(register, R.id.usernick, "旅人 甲");
		type(register, R.id.validate_ed, SmsCodes.of("reg", mobile));
		((CheckBox) register.findViewById(R.id.isagree)).setChecked(true);
		Thread.sleep(310);
		register.findViewById(R.id.app_register).performClick();
		waitFor(register::isFinishing);
		assertEquals(2, shadowOf(register).getResultCode());
		String id = UTil.getUserId(app());
		assertFalse(id.isEmpty());
		shadowOf(login).receiveResult(toRegister, 2, null);
		assertTrue(login.isFinishing());

		UTil.outLogin(app());
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again, R.id.loginname, mobile);
		type(again, R.id.loginpassword, "secret9");
		Thread.sleep(310);
		again.findViewById(R.id.loginlogin_button).performClick();
		waitFor(again::isFinishing);
		assertEquals(id, UTil.getUserId(app()));
		assertFalse(shadowOf(again).getResultIntent().getBooleanExtra("isTourMainclose", true));
		JSONObject me = post("http://x.example/userAction!returnUserInfo_mobile?targetUserID=" + id).getJSONObject("userInfo");
		assertEquals("旅人 甲", me.getString("userName"));
	}

	/** the latest feed in pages of 5, as TourcoolistActivity asks: newest first, no topic twice, a short last page */
	@Test
	public void feedPages() throws Exception {
		String uid = signIn();
		List<String> posted = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			posted.add(0, postTopic(uid, "page" + i));
		List<String> seen = new ArrayList<>();
		for (int p = 1; p <= 2; p++) {
			JSONArray page = post("http://x.example/homeAction!returnLastTopicList?lastTopicNum=5&pageNum=" + p + "&userID=" + uid)
					.getJSONArray("lastTopicList");
			assertTrue(p > 1 || page.size() == 5);
			for (Object t : page) seen.add(((JSONObject) t).getString("topicid"));
		}
		assertEquals(posted, seen.subList(0, 6));
	}

	/** TimeImageActivity's key points at the end of a trip: stays at two sights become two stops with the way between */
	@Test
	public void tripMapFromKeyPoints() throws Exception {
		String uid = signIn();
		double[][] at = {{39.9163, 116.3972}, {39.9166, 116.3977}, {39.95, 116.35}, {39.9999, 116.2755}, {40.0003, 116.2761}};
		ArrayList<SimpleKeypoint> kps = new ArrayList<>();
		long t0 = System.currentTimeMillis() - 3_600_000;
		double walked = 0;
		for (int i = 0; i < at.length; i++) {
			SimpleKeypoint k = new SimpleKeypoint();
			k.setId(i);
			k.setLat(at[i][0]);
			k.setLnt(at[i][1]);
			k.setDate(new Date(t0 + i * 600_000L));
			kps.add(k);
			if (i > 0) walked += TCUtil.getShortestDistanceBetweenTowCandidates(at[i - 1][0], at[i - 1][1], at[i][0], at[i][1]);
		}
		JSONObject r = post("https://www.tripservice.example/tripMapAction!generateTripMap_mobile", "keyPointList",
				JSONObject.toJSONString(kps).replace("null", "0"), "userID", uid, "versionID", "1.2", "startKeyID", "0");
		TripMap tm = JSON.toJavaObject(JSON.parseObject(r.getString("tripMap")), TripMap.class);
		assertEquals(r.getJSONObject("topicInfo").getString("topicID"), tm.getTopicID());
		StringBuilder stops = new StringBuilder();
		int way = 0;
		for (Path p : tm.getPathList())
			for (Element e : p.getElementList()) {
				stops.append(e.getElementType()).append(' ').append("TRACE".equals(e.getElementType()) ? "" : e.getName()).append(';');
				way += e.getDistance();
			}
		assertTrue(stops.toString(), stops.toString().endsWith("SPOT 故宫;TRACE ;SPOT 颐和园;"));
		assertEquals(walked, way, walked * 0.05);
	}

	/** ZoneController's box (top right, bottom left) with its type list: the sights and hotels inside, no city, nothing outside */
	@Test
	public void markersInBox() throws Exception {
		JSONObject r = post("http://www.travelmap.example/markerAction!returnMarkersInBox_mobile", "wnlat", "39.92", "wnlng", "116.42",
				"eslat", "39.90", "eslng", "116.39", "topType", "{\"topTypeList\":[\"SIGHT\",\"HOTEL\" ] }", "matchCode", "000001");
		assertEquals("000001", r.getString("matchCode"));
		List<String> names = new ArrayList<>();
		for (Object o : r.getJSONArray("markerList")) {
			LocInfo l = JSON.toJavaObject((JSONObject) o, LocInfo.class);
			assertNotNull(l.getALoc());
			names.add(l.getNameList().get(0).getName());
		}
		names.sort(null);
		assertEquals("[北京饭店, 天安门广场, 故宫]", names.toString());
	}
}
