// Stand-in for the app's own backend server, which can't be had here: a small HTTP server (the JDK's
// com.sun.net.httpserver) that answers the app's "xxxAction!method" calls from its own in-memory state
// plus places.json, serves the files the Qiniu stand-in stores under /img/<key>, and the WebView pages.
// Replies are {"returnInfo": "<JSON text>"}; a refusal is a 4xx status (HttpSendUtil reports it as 404).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
	static final Object LOCK = new Object();
	static HttpServer server;
	static JSONObject data;
	/** users, topics, trip maps (drafts and posted), text infos, elements of unsaved trip maps, pending covers, third-party places */
	static Map<String, JSONObject> users, topics, tripMaps, texts, loose, covers, thirdParty;
	/** mobileNo -> userID, "TYPE:extID" -> userID */
	static Map<String, String> byMobile, byExt;
	/** "reg:"/"pwd:" + mobileNo -> {code, expiry} */
	static Map<String, Object[]> sms;
	static Map<String, Map<Integer, JSONObject>> keyPoints;
	static List<JSONObject> remarks, messages, advice;
	static long seq, clock;

	public static synchronized int start(int port) throws IOException {
		stop();
		if (users == null) reset();
		// This stub listens on the loopback address only, so only clients on the same machine
		// reach it, unlike the app's server, which the phones reach over the network.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", Backend::handle);
		server.start();
		int p = server.getAddress().getPort();
		System.setProperty("braravik.server", "http://127.0.0.1:" + p);
		return p;
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public static void reset() {
		synchronized (LOCK) {
			// All state lives in these in-memory maps and lists and is gone when the process ends,
			// unlike the app's server, whose accounts and topics outlast a restart.
			users = new HashMap<>(); topics = new LinkedHashMap<>(); tripMaps = new HashMap<>(); texts = new HashMap<>();
			loose = new HashMap<>(); covers = new HashMap<>(); thirdParty = new HashMap<>();
			byMobile = new HashMap<>(); byExt = new HashMap<>(); sms = new HashMap<>(); keyPoints = new HashMap<>();
			remarks = new ArrayList<>(); messages = new ArrayList<>(); advice = new ArrayList<>();
			seq = 0; clock = 0;
		}
	}

	public static void main(String[] args) throws IOException {
		int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("[backend] listening on http://127.0.0.1:" + p + ", files from " + storage());
	}

	static void handle(HttpExchange x) throws IOException {
		int status = 200;
		byte[] out;
		Req q = null;
		try {
			q = new Req(x);
			Object r;
			synchronized (LOCK) {
				r = route(x.getRequestURI().getPath(), q);
			}
			if (r instanceof byte[]) out = (byte[]) r;
			else if (r instanceof String) { out = ((String) r).getBytes(UTF_8); q.type = "text/html;charset=UTF-8"; }
			else out = json(o("returnInfo", json(r))).getBytes(UTF_8);
		} catch (Refused e) {
			status = e.status;
			out = o("returnInfo", "error", "message", e.getMessage()).toJSONString().getBytes(UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = o("returnInfo", "error", "message", String.valueOf(e)).toJSONString().getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", q != null && status == 200 ? q.type : "application/json;charset=UTF-8");
		x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	static Object route(String path, Req q) throws Exception {
		if (path.startsWith("/img/")) return Pages.file(path.substring(5), q);
		if (path.startsWith("/res/")) return Pages.res(path.substring(5), q);
		if (path.startsWith("/m/")) return Pages.page(path.substring(3), q);
		if (path.startsWith("/sns/")) return WeChat.route(path, q);
		if (path.equals("/")) return "<html><body>Braravik backend stand-in</body></html>";
		String a = path.substring(path.lastIndexOf('/') + 1).trim();
		if (a.endsWith(".action")) a = a.substring(0, a.length() - 7);
		switch (a) {
			case "loginAction!mobileNoUserlogin_mobile": return Accounts.login(q);
			case "loginAction!externalUserLoginOrRegister_mobile":
			case "loginAction!loginAppByWeChat": return Accounts.external(q);
			case "loginAction!registerValidateSms_mobile": return Accounts.sms(q, true);
			case "loginAction!forgetValidateSms_mobile": return Accounts.sms(q, false);
			case "loginAction!registerByMoblieNo_mobile": return Accounts.register(q);
			case "loginAction!setPassword_mobile": return Accounts.setPassword(q);
			case "userAction!canAddTopic": return Accounts.canAddTopic(q);
			case "userAction!returnUserInfo_mobile": return Accounts.userInfo(q);
			case "userAction!setUserInfo_mobile": return Accounts.setUserInfo(q);
			case "userAction!returnStatistics_mobile": return Accounts.statistics(q);
			case "messageAction!returnReceiveMessageListByUpOrDown": return Accounts.messages(q);
			case "messageAction!sendAdvice": return Accounts.advice(q);
			case "homeAction!returnTopicList": return Topics.list(q, true);
			case "homeAction!returnLastTopicList": return Topics.list(q, false);
			case "remarkAction!getRemarkNum": return Topics.counts(Topics.topic(q.s("topicID")));
			case "remarkAction!saveRemark_mobile": return Topics.saveRemark(q);
			case "remarkAction!getRemarkList_mobile": return Topics.remarkList(q);
			case "topicAction!isSupport": return o("isSupport", Topics.supporters(q).contains(q.s("userID")));
			case "topicAction!addSupport": return Topics.support(q, true);
			case "topicAction!deleteSupport": return Topics.support(q, false);
			case "topicAction!returnTopicInfoAll": return Topics.infoAll(q, false);
			case "tripMapAction!copyTripMapInfo": return Topics.infoAll(q, true);
			case "topicAction!addTopicOrChange": return Topics.addOrChange(q);
			case "topicAction!deleteTopic": return Topics.delete(q);
			case "topicAction!getMusicList_mobile": return Topics.music(q);
			case "topicAction!setTopicMusic_mobile": return Topics.setExtend(q, "musicUrl", q.s("musicUrl"), null);
			case "topicAction!setTopicPhoto_mobile": return Topics.setExtend(q, "photoID", q.s("photoID"), q.s("fileExt"));
			case "adminAction!returnAdListMoblie": return Topics.ads(q);
			case "tripMapAction!saveKeyPoints": return TripMaps.saveKeyPoints(q);
			case "tripMapAction!getKeyPointList": return TripMaps.keyPointList(q);
			case "tripMapAction!generateTripMap_mobile": return TripMaps.generate(q);
			case "tripMapAction!updateTextInfo_mobile": return TripMaps.text(q);
			case "tripMapAction!deleteTextInfo_mobile": return TripMaps.deleteText(q);
			case "tripMapAction!addCost_mobile":
			case "tripMapAction!updateCost_mobile":
			case "tripMapAction!deleteCost_mobile": return TripMaps.items(q, "cost", a);
			case "tripMapAction!addTip_mobile":
			case "tripMapAction!updateTip_mobile":
			case "tripMapAction!deleteTip_mobile": return TripMaps.items(q, "tip", a);
			case "tripMapAction!updateEquipList_mobile": return TripMaps.equipment(q);
			case "tripMapAction!updateSpotType_mobile": return TripMaps.spotType(q);
			case "tripMapAction!updatePhotoList_mobile": return TripMaps.photoList(q);
			case "photoAction!changePhotoNote": return TripMaps.photoNote(q);
			case "photoAction!deletePhoto": return TripMaps.deletePhotos(q.s("photoID") + "." + q.s("fileExt"));
			case "photoAction!deletePhotoList": return TripMaps.deletePhotos(q.s("photoIDList"));
			case "markerAction!returnMarkersInBox_mobile": return Places.markers(q);
			case "searchAction!searchAllInfo_mobile": return Places.searchAll(q, 3, 1);
			case "searchAction!searchAllSightInfoList_mobile": return Places.searchAll(q, 20, 2);
			case "searchAction!searchAllTopicInfoList_mobile": return Places.searchAll(q, 20, 4);
			case "searchAction!searchAllUserInfoList_mobile": return Places.searchAll(q, 20, 8);
			case "searchAction!searchSpot_mobile": return o("locationList", Places.find(q.s("spotName"), 20));
			case "searchAction!searchRecommendSiteList_mobile": return Places.recommend(q);
			case "searchAction!searchRecommendLocListAndLocInfoOfThirdParty": return Places.thirdParty(q);
			case "searchAction!searchLocInfoDetail": return o("locInfo", Places.detail(q.s("locID")));
			case "searchAction!searchLocInfoDetailByName": return Places.byName(q.s("name"));
			default: throw no(404, "no such call: " + a);
		}
	}

	/** One request: query and body parameters merged (form, multipart or a JSON object body). */
	static final class Req {
		final Map<String, String> p = new HashMap<>();
		final String base;
		String type = "application/json;charset=UTF-8";

		Req(HttpExchange x) throws IOException {
			String host = x.getRequestHeaders().getFirst("Host");
			base = host != null ? "http://" + host : System.getProperty("braravik.server", "http://127.0.0.1:8765");
			form(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			String s = new String(body, UTF_8).trim();
			if (ct.contains("multipart/form-data")) {
				String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
				for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
					int h = part.indexOf("\r\n\r\n");
					Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
					if (!m.find()) continue;
					String v = part.substring(h + 4);
					p.put(m.group(1), new String((v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1), UTF_8));
				}
			} else if (s.startsWith("{")) {
				JSONObject j = JSON.parseObject(s);
				for (String k : j.keySet()) p.put(k, j.getString(k));
			} else form(s);
		}

		void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}

		/** the parameter, trimmed, "" when absent */
		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		JSONObject obj(String k) {
			String v = s(k);
			if (!v.startsWith("{")) throw no(400, "parameter " + k + " must be a JSON object");
			return JSON.parseObject(v);
		}

		double num(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				throw no(400, "parameter " + k + " must be a number");
			}
		}

		int page(String k, int def) {
			try {
				return Math.max(1, Integer.parseInt(s(k)));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** the registered user named by userID, or a refusal */
		JSONObject user() {
			JSONObject u = users.get(s("userID"));
			if (u == null) throw no(403, "未登录或用户不存在");
			return u;
		}

		/** a stored key or an outside address as a full address */
		String url(String key) {
			if (key == null || key.isEmpty() || key.contains("://")) return key == null ? "" : key;
			return base + "/img/" + key;
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	static final class Refused extends RuntimeException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static Refused no(int status, String message) {
		return new Refused(status, message);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) j.put((String) kv[i], kv[i + 1]);
		return j;
	}

	/** JSON text without fastjson's "$ref" for objects met twice */
	static String json(Object o) {
		return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect);
	}

	static JSONArray arr(JSONObject j, String k) {
		JSONArray a = j.getJSONArray(k);
		if (a == null) j.put(k, a = new JSONArray());
		return a;
	}

	/** an id in the style of the app's ids (24 hex digits, time first) */
	static String id() {
		return String.format("%08x%016x", System.currentTimeMillis() / 1000, ++seq);
	}

	static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** a strictly rising "yyyy-MM-dd HH:mm:ss" time, so that times work as paging cursors */
	static String tick() {
		clock = Math.max(System.currentTimeMillis() / 1000, clock + 1);
		return format("yyyy-MM-dd HH:mm:ss", clock * 1000);
	}

	static File storage() {
		return new File(System.getProperty("braravik.storage", System.getProperty("java.io.tmpdir") + "/braravik-storage"));
	}

	/** places.json: the classpath resource /backend/places.json, else the source file */
	static JSONObject data() throws IOException {
		if (data == null) {
			try (InputStream in = Backend.class.getResourceAsStream("/backend/places.json")) {
				byte[] b = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/backend/places.json").toPath());
				data = JSON.parseObject(new String(b, UTF_8));
			}
		}
		return data;
	}
}
