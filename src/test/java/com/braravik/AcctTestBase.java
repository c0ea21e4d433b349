/*
 * Screen helpers shared by the account, zone and message tests. open builds an activity through
 * setup, and started and next catch what a screen launched. result returns a finished screen's
 * result. click spaces taps at least 310 ms apart and idles the main looper so the tap's work
 * runs. The zone helpers read the page loaded in newzoneweb and reach its _TC_A_ bridge.
 */
package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.omapmobile.R;
import com.braravik.util.WebAppInterface;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers of the account, zone and message tests. */
public abstract class AcctTestBase extends AppTest {
	/**
	 * Time of the latest tap, reset before each test.
	 */
	static long lastClick;

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup runs the activity through create, start and resume, so its views exist on return.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** the intent of the screen `from` started last */
	static Intent started(Context from, Class<?> c) {
		Intent i = shadowOf((ContextWrapper) from).getNextStartedActivity();
		// Fails when the last launch was another screen, and throws when nothing was launched.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static <T extends Activity> T next(Activity from, Class<T> c) {
		return open(c, started(from, c));
	}

	/** hands the finished screen's result back to the one that asked with `asked` */
	static void result(Activity from, Intent asked, Activity done) {
		// Idles afterwards, so the receiving screen's result handling runs before the test reads
		// it.
		shadowOf(from).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** xUtils (a static clock) drops a click within 300 ms of the one before, as a double tap */
	@Before
	public void noClickJustBefore() {
		lastClick = System.currentTimeMillis();
	}

	static void click(Activity a, int id) throws InterruptedException {
		// Waits out the rest of 310 ms since the last tap. A tap at 1000 followed by one at 1100
		// sleeps 210 ms.
		Thread.sleep(Math.max(0, lastClick + 310 - System.currentTimeMillis()));
		lastClick = System.currentTimeMillis();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** answers the gallery pick and the crop the screen asks for, as the system would */
	static void pickIcon(Activity a) {
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a media uri, then the crop with a 160 by 160 bitmap in its data
		// extra. The crop is only asked for after the pick is answered, so the order matters.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
	}

	static String loaded(Activity zone) {
		return shadowOf((WebView) zone.findViewById(R.id.newzoneweb)).getLastLoadedUrl();
	}

	static WebAppInterface bridge(Activity zone) {
		return (WebAppInterface) shadowOf((WebView) zone.findViewById(R.id.newzoneweb)).getJavascriptInterface("_TC_A_");
	}

	/** what the zone page's first button for `method` hands to _TC_A_.emit, read from the page loaded */
	static String pageCall(Activity zone, String method) throws Exception {
		try (InputStream in = new URL(loaded(zone)).openStream()) {
			// Matches the first button whose data-m is the method and takes its data-p.
			Matcher m = Pattern.compile("data-m=\"" + method + "\" data-p=\"([^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// Returns null when the page has no such button.
			if (!m.find()) return null;
			JSONObject call = new JSONObject();
			call.put("method", method);
			// Undoes the page's HTML escaping. &amp; is undone last, so an escaped entity such as
			// &amp;quot; becomes &quot; rather than a quote.
			call.put("param", m.group(1).replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
			return call.toJSONString();
		}
	}
}
