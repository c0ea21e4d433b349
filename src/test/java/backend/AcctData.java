/*
 * Reads and writes the shared backend state for the account, zone and message tests. Every method
 * holds Backend.LOCK while it touches the backend's collections, so a test never reads them
 * halfway through a change made under the same lock.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The backend's accounts, advice, topics, comments and messages, for the account, zone and message tests. */
public final class AcctData {
	public static JSONObject user(String userID) {
		synchronized (Backend.LOCK) {
			// Hands back a clone, not the stored user. An unknown userID fails here with a
			// NullPointerException.
			return (JSONObject) Backend.users.get(userID).clone();
		}
	}

	public static JSONObject lastAdvice() {
		synchronized (Backend.LOCK) {
			// Expects at least one advice entry, since on an empty list the index is -1.
			return Backend.advice.get(Backend.advice.size() - 1);
		}
	}

	public static boolean hasTopic(String topicID) {
		synchronized (Backend.LOCK) {
			return Backend.topics.containsKey(topicID);
		}
	}

	/** a comment of the user on the topic, with the message its author gets; returns the remarkID */
	public static String remark(String topicID, String userID, String content) {
		synchronized (Backend.LOCK) {
			// topicID must name a stored topic, because the author to notify is read from it.
			JSONObject t = Backend.topics.get(topicID), r = Backend.o("remarkID", Backend.id(), "topicID", topicID, "userID", userID, "content", content, "createTime", Backend.tick());
			Backend.remarks.add(r);
			// The message goes to the topic's author, from the commenter.
			Accounts.message(t.getString("userID"), userID, "JOURNEY_REMARK", t, r, content, null);
			return r.getString("remarkID");
		}
	}

	/** the newest message to the user */
	public static JSONObject lastMessage(String userID) {
		synchronized (Backend.LOCK) {
			JSONObject last = null;
			// Keeps the last match of a full scan, so the newest is the one stored last. Returns
			// null when the user has none.
			for (JSONObject m : Backend.messages) if (m.getString("toUserID").equals(userID)) last = m;
			return last;
		}
	}
}
