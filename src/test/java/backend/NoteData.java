package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.entity.LocInfo;

/** The backend's places and posted notes, read by the note editor's tests. */
public final class NoteData {
	public static LocInfo place(String id) {
		return JSON.toJavaObject(Places.detail(id), LocInfo.class);
	}

	/** a posted topic with its trip map under "tripMap" */
	public static JSONObject topic(String topicID) {
		synchronized (Backend.LOCK) {
			JSONObject t = Backend.topics.get(topicID);
			if (t == null) return null;
			JSONObject r = (JSONObject) t.clone();
			r.put("tripMap", Backend.tripMaps.get(t.getString("tripMapID")));
			return r;
		}
	}
}
