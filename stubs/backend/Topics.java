// Stand-in for the app's own backend server, which can't be had here: homeAction, topicAction,
// remarkAction and adminAction - the posted topics (travel notes), likes, comments, music and ads.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static backend.Backend.*;

/**
 * Keeps all its state in the shared maps topics, tripMaps, remarks, users and covers. own()
 * answers 403 before a topic is changed or deleted. Likes are the user IDs in the topic's
 * "supporters" array. counts() works out supportNum and remarkNum on every call, from that array
 * and from a scan of remarks. score() weighs likes, comments and reads as 3:2:1, so 2 likes, 1
 * comment and 10 reads give 6 + 2 + 10 = 18. addOrChange() keeps the trip map's topicID and
 * tripMapID when they are given and creates new ones otherwise, then replaces the stored trip map.
 * It also merges in a cover that setExtend() put in covers for a topic not posted yet.
 * saveRemark() sends a message to the author of the answered comment, and to the topic's author
 * unless that is the same user. delete() removes the topic, its trip map and its remarks.
 */
final class Topics {
	static JSONObject topic(String topicID) {
		JSONObject t = topics.get(topicID);
		if (t == null) throw no(404, "游记不存在");
		return t;
	}

	static JSONObject own(Req q, JSONObject t) {
		if (!t.getString("userID").equals(q.user().getString("userID"))) throw no(403, "不是你的游记");
		return t;
	}

	static JSONArray supporters(Req q) {
		return arr(topic(q.s("topicID")), "supporters");
	}

	static List<JSONObject> remarksOf(String topicID) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject r : remarks) if (r.getString("topicID").equals(topicID)) l.add(r);
		return l;
	}

	static JSONObject counts(JSONObject t) {
		return o("supportNum", arr(t, "supporters").size(), "remarkNum", remarksOf(t.getString("topicID")).size(), "readNum", t.getIntValue("readNum"));
	}

	static JSONObject topicInfo(JSONObject t) {
		return o("topicID", t.get("topicID"), "topicName", t.get("topicName"), "userID", t.get("userID"), "topicScope", t.get("topicScope"),
				"topicType", t.get("topicType"), "subType", t.get("subType"), "extend", t.get("extend"));
	}

	/** cover: the topic's photo when uploaded, else the first uploaded photo of its trip map */
	static String[] cover(JSONObject t) {
		JSONObject e = t.getJSONObject("extend");
		if (e != null && uploaded(e)) return new String[]{e.getString("photoID"), e.getString("fileExt")};
		for (JSONObject el : TripMaps.ordered(tripMaps.get(t.getString("tripMapID"))))
			for (Object p : arr(el, "photoList")) if (uploaded((JSONObject) p)) return new String[]{((JSONObject) p).getString("photoID"), ((JSONObject) p).getString("fileExt")};
		return null;
	}

	static boolean uploaded(JSONObject photo) {
		String id = photo.getString("photoID"), ext = photo.getString("fileExt");
		return id != null && !id.isEmpty() && !id.contains("/") && ext != null && !ext.isEmpty();
	}

	/** days from the summary's dates, else the highest day number of the stops */
	static int days(JSONObject tm) {
		JSONObject time = tm == null || tm.getJSONObject("summary") == null ? null : tm.getJSONObject("summary").getJSONObject("time");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			if (time != null) return (int) ((f.parse(time.getString("endTime")).getTime() - f.parse(time.getString("startTime")).getTime()) / 86_400_000L) + 1;
		} catch (ParseException | NullPointerException ignored) {
		}
		int d = 1;
		for (JSONObject e : TripMaps.elements(tm)) d = Math.max(d, e.getIntValue("daynum"));
		return d;
	}

	/** CreateJourneyList: a topic in a user's list and in search results */
	static JSONObject summary(JSONObject t) {
		String[] c = cover(t);
		JSONObject r = o("topicID", t.get("topicID"), "topicName", t.get("topicName"), "collectNum", 0,
				// in UTC, as Mongo's $date: the zone lists add the eight hours of China
				"createTime", o("$date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
						.format(java.time.Instant.ofEpochMilli(t.getLongValue("time")).atOffset(java.time.ZoneOffset.UTC))),
				"photoID", c == null ? null : c[0], "fileExt", c == null ? null : c[1]);
		r.putAll(counts(t));
		return r;
	}

	/** the home feed: recommended (by likes, comments and reads) or latest, public topics, paged */
	static JSONObject list(Req q, boolean recommended) {
		int size = q.page(recommended ? "metroJourneyNum" : "lastTopicNum", 5), page = q.page("pageNum", 1);
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject t : topics.values()) if ("PUBLIC".equals(t.getString("topicScope"))) l.add(t);
		l.sort((a, b) -> recommended && score(a) != score(b) ? score(b) - score(a) : Long.compare(b.getLongValue("time"), a.getLongValue("time")));
		JSONArray out = new JSONArray();
		for (JSONObject t : l.subList(Math.min((page - 1) * size, l.size()), Math.min(page * size, l.size()))) {
			JSONObject u = users.get(t.getString("userID")), tm = tripMaps.get(t.getString("tripMapID"));
			String[] c = cover(t);
			int photos = 0;
			for (JSONObject e : TripMaps.elements(tm)) photos += arr(e, "photoList").size();
			boolean mine = arr(t, "supporters").contains(q.s("userID"));
			JSONObject r = o("topicid", t.get("topicID"), "userID", t.get("userID"), "title", t.get("topicName"),
					"memberName", u == null ? "" : u.getString("userName"), "iconUrl", u == null ? "" : q.url(u.getString("icon")),
					"backgroundUrl", c == null ? "" : q.url(c[0] + "." + c[1]), "dayNum", days(tm), "photoNum", photos, "support", mine);
			r.putAll(counts(t));
			out.add(r);
		}
		return o(recommended ? "metroJourneyList" : "lastTopicList", out);
	}

	static int score(JSONObject t) {
		JSONObject c = counts(t);
		return 3 * c.getIntValue("supportNum") + 2 * c.getIntValue("remarkNum") + c.getIntValue("readNum");
	}

	/** like / unlike; isSupport answers whether the user liked it before this call */
	static JSONObject support(Req q, boolean add) {
		String uid = q.user().getString("userID");
		JSONObject t = topic(q.s("topicID"));
		JSONArray s = arr(t, "supporters");
		boolean was = s.contains(uid);
		if (add && !was) {
			s.add(uid);
			Accounts.message(t.getString("userID"), uid, "JOURNEY_UPVOTE", t, null, null, null);
		}
		if (!add) s.remove(uid);
		return o("isSupport", was, "supportNum", s.size());
	}

	/** a topic with its trip map: as it is (tripMapList) or to copy (tripMapInfo) */
	static JSONObject infoAll(Req q, boolean copy) {
		JSONObject t = topic(q.s("topicID")), tm = tripMaps.get(t.getString("tripMapID"));
		if (tm == null) throw no(404, "游记没有路线");
		if (!copy) return o("topicInfo", topicInfo(t), "tripMapList", new JSONArray(List.of(tm)));
		return o("topicInfo", topicInfo(t), "tripMapInfo", json(tm));
	}

	/** posts a new topic or changes one: topicInfo {topicName, topicScope, topicType, subType, extend, tripMap} */
	static JSONObject addOrChange(Req q) {
		String uid = q.user().getString("userID");
		JSONObject in = q.obj("topicInfo"), tm = in.getJSONObject("tripMap");
		if (tm == null) throw no(400, "缺少路线");
		String topicID = tm.getString("topicID") != null ? tm.getString("topicID") : id();
		JSONObject t = topics.get(topicID);
		if (t != null) own(q, t);
		String tmID = tm.getString("tripMapID") != null ? tm.getString("tripMapID") : t != null ? t.getString("tripMapID") : id();
		JSONObject old = tripMaps.get(tmID);
		if (old != null && !uid.equals(old.getString("userID"))) throw no(403, "不是你的路线");
		tm.put("topicID", topicID);
		tm.put("tripMapID", tmID);
		tm.put("userID", uid);
		tripMaps.put(tmID, tm);
		if (t == null) topics.put(topicID, t = o("topicID", topicID, "userID", uid, "time", System.currentTimeMillis(), "readNum", 0, "supporters", new JSONArray()));
		String name = in.getString("topicName");
		t.put("topicName", name == null || name.trim().isEmpty() ? "未名之旅" : name.trim());
		for (String k : new String[]{"topicScope", "topicType", "subType"}) t.put(k, in.getString(k) != null ? in.getString(k) : t.getString(k));
		if (t.getString("topicScope") == null) t.put("topicScope", "PUBLIC");
		JSONObject ext = in.getJSONObject("extend") != null ? in.getJSONObject("extend") : t.getJSONObject("extend") != null ? t.getJSONObject("extend") : new JSONObject();
		JSONObject pending = covers.remove(topicID);
		if (pending != null && !uploaded(ext)) ext.putAll(pending);
		t.put("extend", ext);
		t.put("tripMapID", tmID);
		return o("topicID", topicID, "tripMapID", tmID);
	}

	static JSONObject delete(Req q) {
		JSONObject t = own(q, topic(q.s("topicID")));
		topics.remove(t.getString("topicID"));
		tripMaps.remove(t.getString("tripMapID"));
		remarks.removeIf(r -> r.getString("topicID").equals(t.getString("topicID")));
		return o("userInfo", Accounts.info(q, q.user(), true));
	}

	static JSONObject music(Req q) throws IOException {
		JSONArray out = new JSONArray();
		for (Object m : data().getJSONArray("music"))
			out.add(o("musicName", ((JSONObject) m).get("musicName"), "musicUrl", abs(q, ((JSONObject) m).getString("musicUrl"))));
		return o("musicList", out);
	}

	static String abs(Req q, String url) {
		return url.contains("://") ? url : q.base + "/" + url;
	}

	/** sets the topic's music or cover photo; a cover for a topic not posted yet waits for its post */
	static JSONObject setExtend(Req q, String field, String value, String fileExt) {
		q.user();
		if (value.isEmpty()) throw no(400, "缺少" + field);
		JSONObject ext = o(field, value, "fileExt", fileExt), t = topics.get(q.s("topicID"));
		if (t == null && fileExt != null && !q.s("topicID").isEmpty()) {
			covers.put(q.s("topicID"), ext);
			return ext;
		}
		own(q, topic(q.s("topicID")));
		if (t.getJSONObject("extend") == null) t.put("extend", new JSONObject());
		t.getJSONObject("extend").putAll(ext);
		return t.getJSONObject("extend");
	}

	static JSONObject ads(Req q) throws IOException {
		JSONArray out = new JSONArray();
		for (Object a : data().getJSONArray("ads")) {
			JSONObject r = (JSONObject) ((JSONObject) a).clone();
			r.put("mobilePhotoID", abs(q, r.getString("mobilePhotoID")));
			r.put("url", abs(q, r.getString("url")));
			out.add(r);
		}
		return o("adList", out);
	}

	/** a comment (ReMark under key appRequest); messages go to the topic's author and the answered comment's author */
	static JSONObject saveRemark(Req q) {
		JSONObject in = q.obj("appRequest");
		String uid = in.getString("userID") != null ? in.getString("userID") : q.s("userID");
		if (!users.containsKey(uid)) throw no(403, "未登录或用户不存在");
		JSONObject ref = in.getJSONObject("refExtend"), t = topic(ref == null ? "" : ref.getString("topicID"));
		String content = in.getString("content") == null ? "" : in.getString("content").trim();
		if (content.isEmpty()) throw no(400, "评论不能为空");
		JSONObject to = in.getJSONObject("toRemark"), target = null;
		for (JSONObject r : remarks) if (to != null && r.getString("remarkID").equals(to.getString("toRemarkID"))) target = r;
		JSONObject r = o("remarkID", id(), "topicID", t.getString("topicID"), "userID", uid, "content", content, "createTime", tick(),
				"refExtend", ref, "toRemark", target == null ? null : o("toRemarkID", target.get("remarkID"), "userID", target.get("userID")));
		remarks.add(r);
		if (target != null) Accounts.message(target.getString("userID"), uid, "JOURNEY_REREMARK", t, r, content, target.getString("content"));
		if (target == null || !t.getString("userID").equals(target.getString("userID")))
			Accounts.message(t.getString("userID"), uid, "JOURNEY_REMARK", t, r, content, null);
		return remarkList(q, t.getString("topicID"));
	}

	static JSONObject remarkList(Req q) {
		return remarkList(q, topic(q.s("topicID")).getString("topicID"));
	}

	static JSONObject remarkList(Req q, String topicID) {
		JSONArray out = new JSONArray();
		for (JSONObject r : remarksOf(topicID)) {
			JSONObject u = users.get(r.getString("userID")), c = (JSONObject) r.clone();
			c.put("userName", u == null ? "" : u.getString("userName"));
			c.put("icon", u == null ? "" : q.url(u.getString("icon")));
			out.add(c);
		}
		return o("remarkList", out, "remarkNum", out.size());
	}
}
