// Stand-in for the app's own backend server, which can't be had here: loginAction, userAction and
// messageAction - accounts by phone, SMS code and outside sign-in, profiles, messages and advice.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.util.DESUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static backend.Backend.*;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Accounts {
	static final SecureRandom RANDOM = new SecureRandom();
	/** topics anyone may write; more need STARS stars (likes and comments from others) */
	static final int FREE_TOPICS = 3, STARS = 8;

	/** The client proves itself with encryptText = DESUtil.encrypt(channelID) (DES/ECB/PKCS5, Base64). */
	static void device(String channelID, String encryptText) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DESUtil.KEY.getBytes(UTF_8), "DES"));
			byte[] b = c.doFinal(Base64.getMimeDecoder().decode(encryptText.replace(' ', '+')));
			if (new String(b, UTF_8).equals(channelID)) return;
		} catch (Exception ignored) {
		}
		throw no(403, "设备校验失败");
	}

	static String mobile(Req q) {
		String m = q.s("mobileNo").replace(" ", "");
		if (!m.matches("\\+?\\d{5,20}")) throw no(400, "手机号码不正确");
		return m;
	}

	static JSONObject who(JSONObject u) {
		return o("userID", u.get("userID"), "sex", u.get("sex"), "userName", u.get("userName"));
	}

	static JSONObject login(Req q) {
		device(q.s("channelID"), String.valueOf(q.p.get("encryptText")));
		JSONObject u = users.get(byMobile.get(q.s("mobileNo").replace(" ", "")));
		if (u == null || !u.getString("password").equals(q.s("Password"))) throw no(403, "手机号或密码错误");
		return who(u);
	}

	/** QQ, Sina (key externalUserInfo) and WeChat sign-in: finds the outside account's user or registers one. */
	static JSONObject external(Req q) {
		JSONObject e = q.obj("externalUserInfo");
		device(e.getString("channelID"), String.valueOf(e.getString("encryptText")));
		String type = e.getString("extType"), ext = e.getString("unionid") != null ? e.getString("unionid") : e.getString("extID");
		if (type == null || ext == null || ext.isEmpty()) throw no(400, "缺少外部账号");
		String key = type.toUpperCase() + ":" + ext;
		JSONObject u = users.get(byExt.get(key));
		if (u == null) {
			u = create(e.getString("extName"), e.getString("extSex"), e.getString("extIcon"));
			if (e.getString("extBigIcon") != null) u.put("bigIcon", e.getString("extBigIcon"));
			u.put("city", e.getString("extCity"));
			byExt.put(key, u.getString("userID"));
		}
		return who(u);
	}

	static JSONObject create(String name, String sex, String icon) {
		JSONObject u = o("userID", id(), "userName", name == null ? "" : name, "sex", sex, "icon", key(icon),
				"bigIcon", key(icon), "createTime", System.currentTimeMillis());
		users.put(u.getString("userID"), u);
		message(u.getString("userID"), null, "SYSTEM_INFORM", null, null, "欢迎加入，" + u.getString("userName") + "！写下你的第一篇游记吧。", null);
		return u;
	}

	/** an address of this server's /img/ is kept as its key, so replies follow the server's address */
	static String key(String icon) {
		if (icon == null) return "";
		return icon.matches("https?://[^/]+/img/.+") ? icon.substring(icon.indexOf("/img/") + 5) : icon;
	}

	static JSONObject sms(Req q, boolean register) {
		String m = mobile(q);
		if (register == byMobile.containsKey(m)) throw no(403, register ? "该手机号已注册" : "该手机号未注册");
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		sms.put((register ? "reg:" : "pwd:") + m, new Object[]{code, System.currentTimeMillis() + 600_000});
		// The code is only printed to this process's output here, unlike the app's server, whose
		// registerValidateSms and forgetValidateSms calls send it to the phone by SMS.
		System.out.println("[backend] SMS code for " + m + ": " + code);
		return o("mobileNo", m, "validSeconds", 600);
	}

	static void checkCode(String key, String code) {
		Object[] c = sms.get(key);
		if (c == null || !c[0].equals(code) || (Long) c[1] < System.currentTimeMillis()) throw no(403, "验证码错误或已过期");
		sms.remove(key);
	}

	static void password(String p) {
		if (p.length() < 6) throw no(400, "密码长度过短");
	}

	static JSONObject register(Req q) {
		String m = mobile(q);
		if (byMobile.containsKey(m)) throw no(403, "该手机号已注册");
		if (q.s("userName").isEmpty()) throw no(400, "请输入昵称");
		password(q.s("password"));
		checkCode("reg:" + m, q.s("InValidateCode"));
		JSONObject u = create(q.s("userName"), null, null);
		u.put("mobileNo", m);
		u.put("password", q.s("password"));
		byMobile.put(m, u.getString("userID"));
		return who(u);
	}

	static JSONObject setPassword(Req q) {
		String m = mobile(q);
		JSONObject u = users.get(byMobile.get(m));
		if (u == null) throw no(403, "该手机号未注册");
		password(q.s("password"));
		checkCode("pwd:" + m, q.s("InValidateCode"));
		u.put("password", q.s("password"));
		return who(u);
	}

	static List<JSONObject> topicsOf(String userID) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : topics.values()) if (t.getString("userID").equals(userID)) l.add(t);
		l.sort((a, b) -> Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		return l;
	}

	/** stars: likes and comments from others on the user's topics */
	static int stars(String userID) {
		int n = 0;
		for (JSONObject t : topicsOf(userID)) {
			for (Object s : arr(t, "supporters")) if (!userID.equals(s)) n++;
			for (JSONObject r : remarks) if (r.getString("topicID").equals(t.getString("topicID")) && !userID.equals(r.getString("userID"))) n++;
		}
		return n;
	}

	static JSONObject canAddTopic(Req q) {
		String uid = q.user().getString("userID");
		int count = topicsOf(uid).size(), stars = stars(uid);
		return o("canAddTopic", count < FREE_TOPICS || stars >= STARS ? "YES" : "NO", "topicNum", count, "starNum", stars);
	}

	/** the UserInfo the app binds: profile, counts, travelled distance and places, and (when asked) the topics */
	static JSONObject info(Req q, JSONObject u, boolean journeys) {
		String uid = u.getString("userID");
		int news = 0, integral = 0, distance = 0;
		for (JSONObject m : messages) if (m.getString("toUserID").equals(uid) && m.getBooleanValue("ifNew")) news++;
		for (JSONObject r : remarks) if (r.getString("userID").equals(uid)) integral += 2;
		Set<String> sights = new HashSet<>(), cities = new HashSet<>(), countries = new HashSet<>();
		JSONArray list = new JSONArray();
		for (JSONObject t : topicsOf(uid)) {
			integral += 10 + arr(t, "supporters").size();
			JSONObject tm = tripMaps.get(t.getString("tripMapID"));
			for (JSONObject e : TripMaps.elements(tm)) {
				if ("TRACE".equals(e.getString("elementType"))) distance += e.getIntValue("distance");
				JSONObject l = e.getJSONObject("locInfo");
				if (l == null) continue;
				List<Object> group = new ArrayList<>(arr(l, "locGroup"));
				group.add(l);
				for (Object g : group) {
					JSONObject gl = (JSONObject) g;
					String kind = "SIGHT".equals(gl.getString("topType")) ? "SIGHT" : gl.getString("type");
					Set<String> to = "SIGHT".equals(kind) ? sights : "LOCALITY".equals(kind) ? cities : "COUNTRY".equals(kind) ? countries : null;
					if (to != null && gl.getString("locID") != null) to.add(gl.getString("locID"));
				}
			}
			if (journeys) list.add(Topics.summary(t));
		}
		JSONObject r = o("userID", uid, "userName", u.getString("userName"), "sex", u.get("sex"), "icon", q.url(u.getString("icon")),
				"bigIcon", q.url(u.getString("bigIcon")), "level", 1 + integral / 50, "integral", integral, "newsNum", news,
				"distanceList", new JSONArray(List.of(o("manner", "TOTAL", "distance", distance))),
				"goSightNum", sights.size(), "goCityNum", cities.size(), "goCountryNum", countries.size());
		if (journeys) r.put("createJourneyList", list);
		return r;
	}

	static JSONObject userInfo(Req q) {
		JSONObject u = users.get(q.s("targetUserID"));
		if (u == null) throw no(404, "用户不存在");
		return o("userInfo", info(q, u, true));
	}

	/** Statistics of the user's topics: distances by manner (and TOTAL), the stops furthest east, west, south and north */
	static JSONObject statistics(Req q) {
		Map<String, Integer> dist = new TreeMap<>(Map.of("TOTAL", 0));
		JSONObject s = o();
		double[] best = new double[4];
		String[] side = {"east", "west", "south", "north"};
		for (JSONObject t : topicsOf(q.user().getString("userID")))
			for (JSONObject e : TripMaps.elements(tripMaps.get(t.getString("tripMapID")))) {
				JSONObject l = e.getJSONObject("locInfo");
				if ("TRACE".equals(e.getString("elementType"))) {
					dist.merge("TOTAL", e.getIntValue("distance"), Integer::sum);
					if (e.getString("manner") != null) dist.merge(e.getString("manner"), e.getIntValue("distance"), Integer::sum);
				} else if (l != null && !("ADDRESS".equals(l.getString("topType")) && !"LOCALITY".equals(l.getString("type")))) {
					double lat = e.getDoubleValue("y"), lng = e.getDoubleValue("x"), v[] = {lng, -lng, -lat, lat};
					for (int i = 0; i < 4; i++)
						if (!s.containsKey(side[i] + "SpotName") || v[i] > best[i]) {
							best[i] = v[i];
							s.put(side[i] + "Latitude", lat);
							s.put(side[i] + "Longitude", lng);
							s.put(side[i] + "SpotName", e.getString("name"));
						}
				}
			}
		JSONArray d = new JSONArray();
		dist.forEach((m, v) -> d.add(o("manner", m, "distance", v)));
		s.put("distanceList", d);
		return o("statistics", s);
	}

	/** SettingActivity / PersonMessageActivity: nick, sex and icon of the posted UserInfo */
	static JSONObject setUserInfo(Req q) {
		JSONObject u = q.user(), in = q.obj("userInfo");
		String name = in.getString("userName");
		if (name != null && !name.trim().isEmpty()) u.put("userName", name.trim());
		if (in.getString("sex") != null) u.put("sex", in.getString("sex"));
		String icon = key(in.getString("icon"));
		if (!icon.isEmpty() && !icon.equals(key(u.getString("icon")))) {
			u.put("icon", icon);
			u.put("bigIcon", icon);
		}
		return o("userInfo", info(q, u, false));
	}

	static JSONObject advice(Req q) {
		String text = q.s("advice");
		if (text.isEmpty()) throw no(400, "请输入意见");
		JSONObject a = o("adviceID", id(), "userID", q.s("userID"), "advice", text, "mobileNo", q.s("mobileNo"), "createTime", tick());
		advice.add(a);
		System.out.println("[backend] advice from " + a.getString("userID") + ": " + text);
		return a;
	}

	/** a message to a user; from null is the system ("Admin") */
	static void message(String to, String from, String type, JSONObject topic, JSONObject remark, String contents, String targetRemark) {
		if (to == null || to.equals(from)) return;
		messages.add(o("messageID", id(), "toUserID", to, "fromID", from, "subMessageType", type, "createTime", tick(),
				"targetID", topic == null ? null : topic.getString("topicID"), "topicName", topic == null ? null : topic.getString("topicName"),
				"secondTargetID", remark == null ? null : remark.getString("remarkID"), "shortContents", contents,
				"targetRemark", targetRemark, "ifNew", true));
	}

	/** pages of 10 by createTime: PAGE_DOWN = older than latestDate (newest first), PAGE_UP = newer than it */
	static JSONObject messages(Req q) {
		String uid = q.user().getString("userID"), latest = q.s("latestDate");
		boolean up = q.s("pageType").equals("PAGE_UP");
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject m : messages) {
			int c = m.getString("createTime").compareTo(latest);
			if (m.getString("toUserID").equals(uid) && (latest.isEmpty() || (up ? c > 0 : c < 0))) mine.add(m);
		}
		mine.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
		JSONArray out = new JSONArray();
		for (JSONObject m : mine.subList(0, Math.min(up ? 50 : 10, mine.size()))) {
			JSONObject from = m.getString("fromID") == null ? null : users.get(m.getString("fromID"));
			JSONObject r = (JSONObject) m.clone();
			r.put("userName", from == null ? "Admin" : from.getString("userName"));
			r.put("icon", from == null ? "" : q.url(from.getString("icon")));
			out.add(r);
			m.put("ifNew", false);
		}
		return o("messageList", out);
	}
}
