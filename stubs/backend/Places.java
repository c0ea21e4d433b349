// Stand-in for the app's own backend server, which can't be had here: searchAction and markerAction -
// places of places.json (plus places first met through the AMap stand-in) as the app's LocInfo, and
// search over places, users and topics.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.*;

/**
 * Reads the places from data()'s "places" array again on every call; places() rethrows an
 * IOException as unchecked. loc() turns a place into a LocInfo, and group() builds its locGroup:
 * China always, then the province, then the city for a sight or hotel. Distances use the haversine
 * formula on a sphere of 6,371 km. near() keeps places of one kind within a radius, nearest first,
 * and stay(), recommend() and thirdParty() all use it. thirdParty() matches a place by its exact
 * name or by lying within 100 m; when several places match, the last one in the list wins. A place
 * that matches nothing gets a "tp" id and is kept in the shared thirdParty map, which find() and
 * detail() also search. In searchAll(), which is a bit mask: 1 passes all three tests, while 2, 4
 * or 8 selects a single list.
 */
final class Places {
	static List<JSONObject> places() {
		try {
			return data().getJSONArray("places").toJavaList(JSONObject.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static JSONObject city(String name) {
		for (JSONObject p : places()) if ("city".equals(p.getString("type")) && p.getString("name").equals(name)) return p;
		return null;
	}

	static JSONObject ll(double lat, double lng) {
		return o("lat", lat, "lng", lng);
	}

	/** an administrative level (topType ADDRESS) as a member of a place's group */
	static JSONObject area(String id, String name, String type, double lat, double lng) {
		JSONObject l = ll(lat, lng);
		return o("locID", id, "nameList", new JSONArray(List.of(o("name", name))), "topType", "ADDRESS", "type", type, "levelType", type,
				"fuse", true, "loc", l, "aLoc", l, "gLoc", l, "bLoc", l, "locGroup", new JSONArray());
	}

	/** country, province and (for a sight or hotel) city of a city place */
	static JSONArray group(JSONObject c, boolean withCity) {
		JSONArray g = new JSONArray();
		g.add(area("country-cn", "中国", "COUNTRY", 35.8617, 104.1954));
		if (c == null) return g;
		double lat = c.getDoubleValue("lat"), lng = c.getDoubleValue("lng");
		g.add(area("province-" + c.getString("province"), c.getString("province"), "ADMINISTRATIVE", lat, lng));
		if (withCity) g.add(area(c.getString("id"), c.getString("name"), "LOCALITY", lat, lng));
		return g;
	}

	/** a place of places.json as the app's LocInfo: a city is an ADDRESS of type LOCALITY, a sight a SIGHT of its kind without "SIGHT_"
	 *  (the codes of the app's Sight_type list), a hotel a SERVICE */
	static JSONObject loc(JSONObject p) {
		boolean isCity = "city".equals(p.getString("type"));
		JSONObject l = ll(p.getDoubleValue("lat"), p.getDoubleValue("lng"));
		String top = isCity ? "ADDRESS" : "hotel".equals(p.getString("type")) ? "SERVICE" : "SIGHT";
		String type = isCity ? "LOCALITY" : p.getString("kind").replace("SIGHT_", "");
		return o("locID", p.get("id"), "nameList", new JSONArray(List.of(o("name", p.get("name")))), "topType", top, "type", type,
				"levelType", type, "fuse", isCity, "starRate", p.get("star"), "loc", l, "aLoc", l, "gLoc", l, "bLoc", l,
				"extend", o("address", p.get("address"), "desc", p.get("desc")),
				"locGroup", group(isCity ? p : city(p.getString("city")), !isCity));
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static List<JSONObject> near(double lat, double lng, double maxMeters, boolean cities) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : places())
			if ("city".equals(p.getString("type")) == cities && meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng")) <= maxMeters) l.add(p);
		l.sort(Comparator.comparingDouble(p -> meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng"))));
		return l;
	}

	/** where a key point stays: the nearest sight or hotel within 1.5 km, else the nearest city within 40 km */
	static JSONObject stay(double lat, double lng) {
		List<JSONObject> s = near(lat, lng, 1500, false), c = s.isEmpty() ? near(lat, lng, 40_000, true) : s;
		return c.isEmpty() ? null : c.get(0);
	}

	/** places in the box between the corners (wn = top left, es = bottom right) whose type is in topType's topTypeList;
	 *  a marker keeps the place's kind ("SIGHT_LAKE"), which names its drawable */
	static JSONObject markers(Req q) {
		double lat1 = q.num("wnlat"), lng1 = q.num("wnlng"), lat2 = q.num("eslat"), lng2 = q.num("eslng");
		JSONObject t = q.s("topType").startsWith("{") ? q.obj("topType") : o();
		JSONArray types = t.getJSONArray("topTypeList") == null ? new JSONArray(List.of("SIGHT", "HOTEL")) : t.getJSONArray("topTypeList");
		JSONArray out = new JSONArray();
		for (JSONObject p : places()) {
			double lat = p.getDoubleValue("lat"), lng = p.getDoubleValue("lng");
			if (types.contains(p.getString("type").toUpperCase()) && lat >= Math.min(lat1, lat2) && lat <= Math.max(lat1, lat2)
					&& lng >= Math.min(lng1, lng2) && lng <= Math.max(lng1, lng2)) out.add(loc(p).fluentPut("type", p.getString("kind")));
		}
		return o("matchCode", q.s("matchCode"), "markerList", out);
	}

	static boolean has(String s, String text) {
		return s != null && s.toLowerCase().contains(text.toLowerCase());
	}

	/** places whose name, city or address holds the text (names first), then places met through the AMap stand-in */
	static JSONArray find(String text, int max) {
		JSONArray out = new JSONArray();
		if (text.isEmpty()) return out;
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject p : places()) if (has(p.getString("name"), text) || has(p.getString("city"), text) || has(p.getString("address"), text)) l.add(p);
		l.sort(Comparator.comparing(p -> has(p.getString("name"), text) ? 0 : 1));
		for (JSONObject p : l) out.add(loc(p));
		for (JSONObject p : thirdParty.values()) if (has(JSON.toJSONString(p.get("nameList")), text)) out.add(p);
		return new JSONArray(out.subList(0, Math.min(max, out.size())));
	}

	static JSONArray page(List<?> l, int page, int size) {
		return new JSONArray(new ArrayList<>(l.subList(Math.min((page - 1) * size, l.size()), Math.min(page * size, l.size()))));
	}

	/** searchAll*: which = 1 all three kinds (first page), 2 sights, 4 topics, 8 users; size a page */
	static JSONObject searchAll(Req q, int size, int which) {
		String text = q.s("spotName");
		int page = which == 1 ? 1 : q.page("pageNum", 1);
		JSONObject r = o();
		if ((which & 3) != 0) r.put("sightList", page(find(text, Integer.MAX_VALUE), page, size));
		if ((which & 5) != 0) {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject t : topics.values()) {
				boolean hit = !text.isEmpty() && "PUBLIC".equals(t.getString("topicScope")) && has(t.getString("topicName"), text);
				for (JSONObject e : TripMaps.elements(tripMaps.get(t.getString("tripMapID")))) hit |= !text.isEmpty() && "PUBLIC".equals(t.getString("topicScope")) && has(e.getString("name"), text);
				if (hit) l.add(Topics.summary(t));
			}
			r.put("topicList", page(l, page, size));
		}
		if ((which & 9) != 0) {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values())
				if (!text.isEmpty() && has(u.getString("userName"), text))
					l.add(o("userID", u.get("userID"), "userName", u.get("userName"), "sex", u.get("sex"), "icon", q.url(u.getString("icon"))));
			r.put("userList", page(l, page, size));
		}
		return r;
	}

	/** near a position: its city (within 100 km) first, then sights and hotels within 50 km, up to 8 */
	static JSONObject recommend(Req q) {
		double lat = q.num("lat"), lng = q.num("lng");
		List<JSONObject> c = near(lat, lng, 100_000, true), l = new ArrayList<>(c.subList(0, Math.min(1, c.size())));
		l.addAll(near(lat, lng, 50_000, false));
		JSONArray out = new JSONArray();
		for (JSONObject p : l.subList(0, Math.min(8, l.size()))) out.add(loc(p));
		return o("cityListAndSightList", out);
	}

	/**
	 * A place the AMap stand-in found (locInfo): the known place at the same spot or of the same name,
	 * else the place itself with an id and the group of its nearest city, kept for later look-ups;
	 * locList holds up to onePageSize known places near it.
	 */
	static JSONObject thirdParty(Req q) {
		JSONObject in = q.obj("locInfo");
		JSONObject l = in.getJSONObject("loc") != null ? in.getJSONObject("loc") : in.getJSONObject("aLoc");
		if (l == null) throw no(400, "缺少位置");
		double lat = l.getDoubleValue("lat"), lng = l.getDoubleValue("lng");
		String name = in.getJSONArray("nameList") == null || in.getJSONArray("nameList").isEmpty() ? "" : in.getJSONArray("nameList").getJSONObject(0).getString("name");
		JSONObject known = null;
		for (JSONObject p : places()) if (p.getString("name").equals(name) || meters(lat, lng, p.getDoubleValue("lat"), p.getDoubleValue("lng")) < 100) known = p;
		if (known != null) in = loc(known);
		else {
			if (in.getString("locID") == null || in.getString("locID").isEmpty()) in.put("locID", "tp" + id());
			List<JSONObject> c = near(lat, lng, 20_000_000, true);
			in.put("locGroup", group(c.isEmpty() ? null : c.get(0), true));
			if (in.getString("topType") == null) in.put("topType", "MAP");
			for (String k : new String[]{"loc", "aLoc", "gLoc", "bLoc"}) in.put(k, ll(lat, lng));
			thirdParty.put(in.getString("locID"), in);
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : near(lat, lng, 20_000, false)) if (list.size() < q.page("onePageSize", 6)) list.add(loc(p));
		return o("locInfo", in, "locList", list);
	}

	static JSONObject detail(String locID) {
		for (JSONObject p : places()) if (p.getString("id").equals(locID)) return loc(p);
		if (thirdParty.containsKey(locID)) return thirdParty.get(locID);
		throw no(404, "地点不存在");
	}

	/** a place by name ("杭州市" finds 杭州), cities first */
	static JSONObject byName(String name) {
		String n = name.endsWith("市") && name.length() > 1 ? name.substring(0, name.length() - 1) : name;
		JSONObject best = null;
		for (JSONObject p : places())
			if ((p.getString("name").equals(name) || p.getString("name").equals(n)) && (best == null || "city".equals(p.getString("type")))) best = p;
		if (best == null && !n.isEmpty()) for (JSONObject p : places()) if (best == null && has(p.getString("name"), n)) best = p;
		if (best == null) throw no(404, "地点不存在");
		return o("locInfo", loc(best));
	}
}
