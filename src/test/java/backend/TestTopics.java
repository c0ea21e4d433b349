/*
 * Seeds the backend with public topics, each tied to a one-path trip map, and with users. It also
 * reads topics and their remarks back. Every method holds Backend.LOCK.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Puts posted topics and named users into the backend replacement and reads them back, for the browsing tests. */
public final class TestTopics {
	/** a public topic of the user with that many reads, newer than every earlier one, whose trip map walks `meters` to
	 *  the sight 西湖; returns its topicID */
	public static String add(String userID, String name, int reads, int meters) {
		synchronized (Backend.LOCK) {
			String id = Backend.id(), tm = Backend.id();
			long time = System.currentTimeMillis();
			// Starts from now and bumps past every stored topic. With one at now + 5, the new
			// topic gets now + 6, so it sorts newest even when added within the same millisecond.
			for (JSONObject t : Backend.topics.values()) time = Math.max(time, t.getLongValue("time") + 1);
			// The path is a walking trace of `meters`, followed by the sight itself.
			JSONArray stops = new JSONArray().fluentAdd(Backend.o("elementType", "TRACE", "manner", "WALK", "distance", meters))
					.fluentAdd(Backend.o("elementType", "SPOT", "name", "西湖", "x", 120.14, "y", 30.25, "locInfo", Backend.o("locID", "xihu", "topType", "SIGHT", "type", "LAKE")));
			Backend.tripMaps.put(tm, Backend.o("tripMapID", tm, "topicID", id, "userID", userID, "pathList", new JSONArray().fluentAdd(Backend.o("pathID", 0, "elementList", stops))));
			Backend.topics.put(id, Backend.o("topicID", id, "userID", userID, "topicName", name, "topicScope", "PUBLIC", "tripMapID", tm,
					"time", time, "readNum", reads, "supporters", new JSONArray()));
			return id;
		}
	}

	/** the topic as the backend holds it, null when there is none */
	public static JSONObject topic(String topicID) {
		synchronized (Backend.LOCK) {
			// Returns the live stored object, so changes a test makes to it reach the backend at
			// once.
			return Backend.topics.get(topicID);
		}
	}

	/** drops one topic, or every topic when topicID is null */
	public static void remove(String topicID) {
		synchronized (Backend.LOCK) {
			if (topicID == null) Backend.topics.clear();
			else Backend.topics.remove(topicID);
		}
	}

	public static List<JSONObject> remarks(String topicID) {
		synchronized (Backend.LOCK) {
			// Reads the remarks under the lock, so no remark is added while they are gathered.
			return Topics.remarksOf(topicID);
		}
	}

	/**
	 * Creates a male account with that name and returns its id.
	 */
	public static String user(String name) {
		synchronized (Backend.LOCK) {
			return Accounts.create(name, "male", null).getString("userID");
		}
	}
}
