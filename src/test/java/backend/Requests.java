/*
 * Drives the app's own HttpSendUtil against the backend. call builds it on a main-looper handler,
 * lets the caller send, and idles the looper until the reply message arrives. post wraps call for
 * form posts and unpacks the reply's returnInfo.
 */
package backend;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braravik.AppTest;
import com.braravik.entity.AbstractRequest;
import com.braravik.util.HttpSendUtil;

import java.util.ArrayList;
import java.util.function.Consumer;

/** Requests to the backend sent through HttpSendUtil as the screens send them. */
public final class Requests {
	/** sends through HttpSendUtil; returns the message its handler gets */
	public static Message call(boolean sendFail, Consumer<HttpSendUtil> send) throws InterruptedException {
		// A one-element array, so the anonymous handler can hand its message out.
		Message[] got = new Message[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Copies the message, as the looper recycles the one it dispatched once
				// handleMessage returns.
				got[0] = Message.obtain(m);
			}
		};
		HttpSendUtil u = new HttpSendUtil(AppTest.app(), h);
		u.setIsshowWindow(false);
		u.setSendFail(sendFail);
		send.accept(u);
		AppTest.waitFor(() -> got[0] != null);
		return got[0];
	}

	/** the returnInfo of a POST of key, value, key, value... as the screens post them */
	public static JSONObject post(String url, String... kv) throws InterruptedException {
		ArrayList<String> keys = new ArrayList<>(), values = new ArrayList<>();
		// kv must have an even length; an odd one runs past its end at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			keys.add(kv[i]);
			values.add(kv[i + 1]);
		}
		Message m = call(true, u -> u.sendHttpPost(url, values, "t", keys));
		// Fails unless the handler got what 500, and puts the url and the reply object in the
		// failure message.
		assertEquals(url + " " + ((AbstractRequest) m.obj).getObject(), 500, m.what);
		return JSON.parseObject(((JSONObject) ((AbstractRequest) m.obj).getObject()).getString("returnInfo"));
	}
}
