/*
 * Builds a trip map of one path holding one stop. When the stop carries a textInfo, it also
 * registers that text as pointing back at the stop. The readers return fresh objects parsed from
 * the backend's JSON text, so tests can change them without touching the stored map.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Puts a posted trip map of one stop into the backend replacement, as posting a note would, and reads it back. */
public final class TestTrips {
	/** the user's trip map whose one stop (elementID 1, the sight 西湖) holds what stop holds; returns its tripMapID */
	public static String add(String userID, JSONObject stop) {
		synchronized (Backend.LOCK) {
			String id = Backend.id();
			// Changes the caller's stop in place, and these keys override any the caller set.
			stop.putAll(Backend.o("elementID", 1, "elementType", "SPOT", "name", "西湖", "locInfo", Backend.o("locID", "xihu", "topType", "SIGHT", "type", "LAKE")));
			JSONObject text = stop.getJSONObject("textInfo");
			// Only a stop with textInfo gets a text record, keyed by its textID and referring to
			// this map's element 1.
			if (text != null) Backend.texts.put(text.getString("textID"), Backend.o("textID", text.get("textID"), "refExtend", Backend.o("tripMapID", id, "elementID", 1)));
			JSONObject path = Backend.o("pathID", 0, "elementList", new JSONArray().fluentAdd(stop));
			Backend.tripMaps.put(id, Backend.o("tripMapID", id, "userID", userID, "childrenPathIDList", new JSONArray().fluentAdd(0), "pathList", new JSONArray().fluentAdd(path)));
			return id;
		}
	}

	public static JSONObject tripMap(String tripMapID) {
		synchronized (Backend.LOCK) {
			return JSON.parseObject(Backend.json(Backend.tripMaps.get(tripMapID)));
		}
	}

	public static JSONObject stop(String tripMapID) {
		synchronized (Backend.LOCK) {
			// Takes the map's first element, which add makes the one stop.
			return JSON.parseObject(Backend.json(TripMaps.elements(Backend.tripMaps.get(tripMapID)).get(0)));
		}
	}
}
