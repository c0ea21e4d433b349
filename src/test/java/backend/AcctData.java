package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The backend's accounts, SMS codes, topics and comments, for the account, zone and message tests. */
public final class AcctData {
	/** the code last texted for "reg:" or "pwd:" + mobile */
	public static String smsCode(String key) {
		synchronized (Backend.LOCK) {
			return (String) Backend.sms.get(key)[0];
		}
	}

	public static JSONObject user(String userID) {
		synchronized (Backend.LOCK) {
			return (JSONObject) Backend.users.get(userID).clone();
		}
	}

	public static JSONObject lastAdvice() {
		synchronized (Backend.LOCK) {
			return Backend.advice.get(Backend.advice.size() - 1);
		}
	}

	public static boolean hasTopic(String topicID) {
		synchronized (Backend.LOCK) {
			return Backend.topics.containsKey(topicID);
		}
	}

	/** a public topic whose trip map walks `meters` to the sight 西湖; returns its topicID */
	public static String topic(String userID, String name, int meters) {
		synchronized (Backend.LOCK) {
			String id = Backend.id(), tm = Backend.id();
			JSONArray stops = new JSONArray().fluentAdd(Backend.o("elementType", "TRACE", "manner", "WALK", "distance", meters))
					.fluentAdd(Backend.o("elementType", "SPOT", "name", "西湖", "x", 120.14, "y", 30.25, "locInfo", Backend.o("locID", "xihu", "topType", "SIGHT", "type", "LAKE")));
			Backend.tripMaps.put(tm, Backend.o("tripMapID", tm, "topicID", id, "userID", userID, "pathList", new JSONArray().fluentAdd(Backend.o("pathID", 0, "elementList", stops))));
			Backend.topics.put(id, Backend.o("topicID", id, "userID", userID, "topicName", name, "topicScope", "PUBLIC", "tripMapID", tm,
					"time", System.currentTimeMillis() + Backend.seq, "readNum", 0, "supporters", new JSONArray()));
			return id;
		}
	}

	/** a comment of the user on the topic, with the message its author gets; returns the remarkID */
	public static String remark(String topicID, String userID, String content) {
		synchronized (Backend.LOCK) {
			JSONObject t = Backend.topics.get(topicID), r = Backend.o("remarkID", Backend.id(), "topicID", topicID, "userID", userID, "content", content, "createTime", Backend.tick());
			Backend.remarks.add(r);
			Accounts.message(t.getString("userID"), userID, "JOURNEY_REMARK", t, r, content, null);
			return r.getString("remarkID");
		}
	}

	/** the newest message to the user */
	public static JSONObject lastMessage(String userID) {
		synchronized (Backend.LOCK) {
			JSONObject last = null;
			for (JSONObject m : Backend.messages) if (m.getString("toUserID").equals(userID)) last = m;
			return last;
		}
	}
}
