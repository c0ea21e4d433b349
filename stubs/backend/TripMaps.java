// Stand-in for the app's own backend server, which can't be had here: tripMapAction and photoAction -
// key points, trip maps generated from them, and the texts, costs, tips, equipment, sight types and
// photos of a trip map's stops.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.braravik.controll.TripMapController;
import com.braravik.entity.AlternativeSight;
import com.braravik.entity.Element;
import com.braravik.entity.Figure;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.entity.TripMap;
import com.braravik.model.BigSightRule;
import com.braravik.model.LayerRlue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Backend.*;

final class TripMaps {
	/** every element of every path */
	static List<JSONObject> elements(JSONObject tm) {
		List<JSONObject> l = new ArrayList<>();
		if (tm != null && tm.getJSONArray("pathList") != null)
			for (Object p : tm.getJSONArray("pathList")) for (Object e : arr((JSONObject) p, "elementList")) l.add((JSONObject) e);
		return l;
	}

	/** the elements in the order the app shows them (TripMapController.serializeTripMap) */
	static List<JSONObject> ordered(JSONObject tm) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray top = tm == null ? null : tm.getJSONArray("childrenPathIDList");
		if (top != null && !top.isEmpty()) walk(tm, top.getIntValue(0), l);
		return l;
	}

	static void walk(JSONObject tm, int pathID, List<JSONObject> out) {
		for (Object p : arr(tm, "pathList"))
			if (((JSONObject) p).getIntValue("pathID") == pathID && out.size() < 5000)
				for (Object o : arr((JSONObject) p, "elementList")) {
					out.add((JSONObject) o);
					JSONArray ch = ((JSONObject) o).getJSONArray("childrenPathIDList");
					if (ch != null && !ch.isEmpty()) walk(tm, ch.getIntValue(0), out);
				}
	}

	/** the user's trip map, or a refusal */
	static JSONObject own(Req q, String tripMapID) {
		JSONObject tm = tripMaps.get(tripMapID);
		if (tm == null) throw no(404, "路线不存在");
		if (!q.user().getString("userID").equals(tm.getString("userID"))) throw no(403, "不是你的路线");
		return tm;
	}

	/** the stop a refExtend names; a stop of a trip map not posted yet is kept apart */
	static JSONObject element(Req q, JSONObject ref) {
		q.user();
		if (ref == null) throw no(400, "缺少refExtend");
		String tmID = ref.getString("tripMapID");
		int id = ref.getIntValue("elementID");
		if (tripMaps.containsKey(tmID)) for (JSONObject e : elements(own(q, tmID))) if (e.getIntValue("elementID") == id) return e;
		return loose.computeIfAbsent(tmID + "/" + id, k -> o("elementID", id));
	}

	/** stores key points (SimpleKeypoint JSON) under the trip map; returns the ones sent, by id */
	static List<JSONObject> store(String tripMapID, String json) {
		Map<Integer, JSONObject> all = keyPoints.computeIfAbsent(tripMapID, k -> new TreeMap<>());
		Map<Integer, JSONObject> sent = new TreeMap<>();
		for (Object o : json.startsWith("[") ? JSON.parseArray(json) : new JSONArray()) {
			JSONObject k = (JSONObject) o;
			JSONObject p = o("id", k.getIntValue("id"), "lat", k.getDoubleValue("lat"),
					"lng", k.containsKey("lnt") ? k.getDoubleValue("lnt") : k.getDoubleValue("lng"), "date", time(k.get("date")),
					"speed", k.getFloatValue("speed"), "num", k.getIntValue("num"), "photoStart", time(k.get("photoStart")), "photoEnd", time(k.get("photoEnd")));
			all.put(p.getInteger("id"), p);
			sent.put(p.getInteger("id"), p);
		}
		return new ArrayList<>(sent.values());
	}

	static long time(Object v) {
		Date d = v == null ? null : TypeUtils.castToDate(v);
		return d == null ? 0 : d.getTime();
	}

	/** the trip map a trip records into; a new one for the user when none is named */
	static String trip(Req q, String tripMapID) {
		String uid = q.user().getString("userID"), id = tripMapID.isEmpty() ? id() : tripMapID;
		JSONObject tm = tripMaps.get(id);
		if (tm == null) tripMaps.put(id, o("tripMapID", id, "userID", uid));
		else if (!uid.equals(tm.getString("userID"))) throw no(403, "不是你的路线");
		return id;
	}

	static JSONObject saveKeyPoints(Req q) {
		String id = trip(q, q.s("tripMapID"));
		store(id, q.s("keyPointList"));
		return o("tripMapID", id, "keyPointNum", keyPoints.get(id).size());
	}

	static JSONObject keyPointList(Req q) {
		JSONObject tm = tripMaps.get(q.s("tripMapID"));
		if (tm == null) throw no(404, "路线不存在");
		JSONArray photos = new JSONArray();
		for (JSONObject e : elements(tm))
			for (Object p : arr(e, "photoList")) photos.add(o("photoID", ((JSONObject) p).get("photoID"), "fileExt", ((JSONObject) p).get("fileExt"), "date", ((JSONObject) p).get("date")));
		return o("tripMapID", tm.get("tripMapID"), "keyPointList", new JSONArray(new ArrayList<>(keyPoints.getOrDefault(tm.getString("tripMapID"), new TreeMap<>()).values())), "photoList", photos);
	}

	/**
	 * Generates the trip map of the key points sent: consecutive points near one place (a sight within
	 * 1.5 km, else a city within 40 km, unless it is the city of the last stay) make one stay; the
	 * stays become stops and traces through the app's own TripMapController, appended to the trip map
	 * sent (tripMap) when there is one.
	 */
	static JSONObject generate(Req q) {
		JSONObject u = q.user(), prior = q.s("tripMap").startsWith("{") ? q.obj("tripMap") : null;
		String tmID = trip(q, prior != null && prior.getString("tripMapID") != null ? prior.getString("tripMapID") : q.s("tripMapID"));
		JSONObject stored = tripMaps.get(tmID);
		String topicID = prior != null && prior.getString("topicID") != null ? prior.getString("topicID")
				: stored.getString("topicID") != null ? stored.getString("topicID") : id();
		TripMapController c;
		JSONObject prev = null;
		Element end = null;
		if (prior != null) {
			arr(prior, "pathList");
			arr(prior, "childrenPathIDList");
			c = new TripMapController();
			c.setLayerRule(new LayerRlue(new BigSightRule()));
			c.formatTripMapJson(json(prior));
			end = c.gotLastElement();
			if (end != null) c.setSelectedElementID(end.getElementID());
			for (JSONObject p : Places.places()) if (end != null && p.getString("id").equals(end.getLocID())) prev = p;
		} else c = new TripMapController(u.getString("userID"), new Figure(u.getString("sex")), tmID, topicID);
		ArrayList<KeyPoint> kps = new ArrayList<>();
		List<AlternativeSight> stays = new ArrayList<>();
		JSONObject last = null;
		List<JSONObject> sent = store(tmID, q.s("keyPointList")), way = new ArrayList<>();
		long left = end == null ? 0 : time(end.getEndTime());
		if (prev != null && left > 0 && !sent.isEmpty()) { // the way runs on from the earlier map's last stop, through the points kept since
			way.add(o("lat", prev.get("lat"), "lng", prev.get("lng"), "date", left));
			for (JSONObject p : keyPoints.get(tmID).values())
				if (p.getLongValue("date") > left && p.getLongValue("date") < sent.get(0).getLongValue("date")) way.add(p);
		}
		int from = way.size();
		way.addAll(sent);
		for (JSONObject p : way) {
			Loc l = new Loc();
			l.setLat(p.getDoubleValue("lat"));
			l.setLng(p.getDoubleValue("lng"));
			KeyPoint k = new KeyPoint(l, new Date(p.getLongValue("date")), p.getFloatValue("speed"));
			k.setId(kps.size());
			k.setNum(p.getIntValue("num"));
			if (p.getLongValue("photoStart") > 0) k.setPhotoStart(new Date(p.getLongValue("photoStart")));
			if (p.getLongValue("photoEnd") > 0) k.setPhotoEnd(new Date(p.getLongValue("photoEnd")));
			kps.add(k);
			if (kps.size() <= from) continue; // the stretch from the last stop makes no stay
			JSONObject place = Places.stay(l.getLat(), l.getLng());
			if (place != null && place.equals(last)) stays.get(stays.size() - 1).getPointList().add(k);
			else if (place != null && "city".equals(place.getString("type")) && prev != null && place.getString("name").equals(prev.getString("city")))
				place = null; // moving about the city of the last stay
			else if (place != null) {
				AlternativeSight a = new AlternativeSight();
				a.setSight(JSON.toJavaObject(Places.loc(place), LocInfo.class));
				a.setPointList(new ArrayList<>(List.of(k)));
				stays.add(a);
				prev = place;
			}
			last = place;
		}
		c.createTripMap(kps, stays, new HashMap<>());
		TripMap tm = c.getTripMap();
		tm.setTripMapID(tmID);
		tm.setTopicID(topicID);
		tm.setUserID(u.getString("userID"));
		JSONObject out = JSON.parseObject(json(tm));
		tripMaps.put(tmID, out);
		JSONObject t = topics.get(topicID);
		JSONObject info = t != null ? Topics.topicInfo(t) : o("topicID", topicID, "topicName", "未名之旅", "extend", new JSONObject());
		return o("tripMap", json(out), "topicInfo", json(info));
	}

	/** the text of a stop (TextInfo under key textInfo); answers its textID */
	static JSONObject text(Req q) {
		JSONObject in = q.obj("textInfo");
		String id = in.getString("textID") == null || in.getString("textID").trim().isEmpty() ? id() : in.getString("textID").trim();
		JSONObject ref = in.getJSONObject("refExtend") != null ? in.getJSONObject("refExtend") : texts.containsKey(id) ? texts.get(id).getJSONObject("refExtend") : null;
		// the note editor's mood has no refExtend: its text goes up with the note
		if (ref == null) q.user();
		else element(q, ref).put("textInfo", o("textID", id, "text", in.getString("text")));
		texts.put(id, o("textID", id, "refExtend", ref));
		return o("textID", id);
	}

	static JSONObject deleteText(Req q) {
		JSONObject t = texts.remove(q.s("textID"));
		if (t == null) throw no(404, "文字不存在");
		if (t.getJSONObject("refExtend") != null) element(q, t.getJSONObject("refExtend")).remove("textInfo");
		return o("textID", t.get("textID"));
	}

	/** add / update / delete a cost (costInfo) or tip (tipInfo) of a stop; answers the stop's list */
	static JSONObject items(Req q, String kind, String action) {
		JSONObject in = q.obj(kind + "Info"), ref = in.getJSONObject("refExtend"), el = element(q, ref);
		JSONArray list = arr(el, kind + "List");
		String idKey = kind + "ID", id = in.getString(idKey);
		in.remove("refExtend");
		in.remove("loc");
		int at = -1;
		for (int i = 0; i < list.size(); i++) if (String.valueOf(list.getJSONObject(i).get(idKey)).equals(id)) at = i;
		if (action.contains("add")) {
			in.put(idKey, String.valueOf(++seq));
			list.add(in);
		} else if (at < 0) throw no(404, "记录不存在");
		else if (action.contains("delete")) list.remove(at);
		else list.set(at, in);
		if (!kind.equals("cost")) return o("tipList", list);
		JSONObject tm = tripMaps.get(ref.getString("tripMapID"));
		Map<String, JSONObject> sums = new TreeMap<>();
		List<JSONObject> els = tm == null ? List.of(el) : elements(tm);
		for (JSONObject e : els)
			for (Object c : arr(e, "costList")) {
				JSONObject cost = (JSONObject) c, s = sums.computeIfAbsent(cost.getString("costType"), k -> o("costType", k, "money", 0f));
				s.put("money", s.getFloatValue("money") + cost.getFloatValue("money"));
			}
		JSONArray summary = new JSONArray(new ArrayList<>(sums.values()));
		if (tm != null && tm.getJSONObject("summary") != null) tm.getJSONObject("summary").put("costList", summary);
		return o("costList", list, "summaryCostList", summary);
	}

	/** equipment (EquiptmentRequest under key appRequest) into the trip map's summary */
	static JSONObject equipment(Req q) {
		JSONObject in = q.obj("appRequest");
		q.p.putIfAbsent("userID", in.getString("userID"));
		JSONObject tm = own(q, in.getString("tripMapID"));
		if (tm.getJSONObject("summary") == null) tm.put("summary", new JSONObject());
		tm.getJSONObject("summary").put("equiptments", in.getJSONObject("equipList"));
		return o("tripMapID", tm.get("tripMapID"), "equiptments", in.getJSONObject("equipList"));
	}

	/** a stop's sight type (SightRequest under key appRequest): the stops whose elementID (else index) it names, or whose place is locID */
	static JSONObject spotType(Req q) {
		JSONObject in = q.obj("appRequest");
		if (in.getString("type") == null) throw no(400, "缺少类型");
		String uid = in.getString("userID") != null ? in.getString("userID") : q.s("userID");
		String eid = String.valueOf(in.getIntValue("elementID") > 0 ? in.getIntValue("elementID") : in.getIntValue("index"));
		int n = 0;
		for (JSONObject tm : tripMaps.values()) {
			if (!uid.equals(tm.getString("userID")) || in.getString("tripMapID") != null && !in.getString("tripMapID").equals(tm.getString("tripMapID")))
				continue;
			for (JSONObject e : elements(tm)) {
				JSONObject l = e.getJSONObject("locInfo");
				if (!String.valueOf(e.get("elementID")).equals(eid) && (l == null || in.getString("locID") == null || !in.getString("locID").equals(l.getString("locID"))))
					continue;
				e.put("spotType", in.getString("type"));
				if (l != null) {
					l.put("type", in.getString("type"));
					l.put("topType", in.getString("topType") != null ? in.getString("topType") : l.getString("topType"));
				}
				n++;
			}
		}
		if (n == 0) throw no(404, "没有这个景点");
		return o("topType", in.get("topType"), "type", in.get("type"), "index", in.get("index"), "changed", n);
	}

	/** a stop's photo list (PhotoInfo under key photoListInfo) */
	static JSONObject photoList(Req q) {
		JSONObject in = q.obj("photoListInfo");
		JSONArray photos = in.getJSONArray("photoList") == null ? new JSONArray() : in.getJSONArray("photoList");
		element(q, in.getJSONObject("refExtend")).put("photoList", photos);
		return o("photoNum", photos.size());
	}

	/** every photo list the trip maps and kept-apart stops hold */
	static List<JSONArray> photoLists() {
		List<JSONArray> l = new ArrayList<>();
		List<JSONObject> els = new ArrayList<>(loose.values());
		for (JSONObject tm : tripMaps.values()) {
			els.addAll(elements(tm));
			if (tm.getJSONObject("summary") != null) els.add(tm.getJSONObject("summary"));
		}
		for (JSONObject e : els) if (e.getJSONArray("photoList") != null) l.add(e.getJSONArray("photoList"));
		return l;
	}

	static JSONObject photoNote(Req q) {
		int n = 0;
		for (JSONArray l : photoLists())
			for (Object p : l)
				if (q.s("photoID").equals(((JSONObject) p).getString("photoID"))) {
					((JSONObject) p).put("note", q.s("note"));
					n++;
				}
		if (n == 0) throw no(404, "照片不存在");
		return o("photoID", q.s("photoID"), "note", q.s("note"));
	}

	/** "id.ext,id.ext,": takes the photos out of the trip maps and deletes their stored files */
	static JSONObject deletePhotos(String names) {
		JSONArray done = new JSONArray();
		for (String name : names.split(",")) {
			name = name.trim();
			if (!name.matches("[\\w-]+\\.\\w+")) continue;
			String id = name.substring(0, name.lastIndexOf('.'));
			for (JSONArray l : photoLists()) l.removeIf(p -> id.equals(((JSONObject) p).getString("photoID")));
			new File(storage(), name).delete();
			done.add(name);
		}
		if (done.isEmpty()) throw no(400, "没有照片");
		return o("photoIDList", done);
	}
}
