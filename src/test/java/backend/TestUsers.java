/*
 * Creates an account named after the phone, sets its phone and password, and indexes it by phone
 * so logging in can find it.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/** Puts a user with a phone and password into the backend replacement, as registering would. */
public final class TestUsers {
	public static String add(String mobile, String password) {
		synchronized (Backend.LOCK) {
			JSONObject u = Accounts.create("tester" + mobile, "male", null);
			u.put("mobileNo", mobile);
			u.put("password", password);
			Backend.byMobile.put(mobile, u.getString("userID"));
			return u.getString("userID");
		}
	}
}
