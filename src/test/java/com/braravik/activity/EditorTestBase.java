/*
 * Shared setup for the stop editors that the topic player opens. player() seeds a trip map with
 * one stop and starts JourneyActivity. next() builds the screen an editor started for a result and
 * remembers that request in asked; back() then feeds the finished screen's result code and intent
 * to the editor under that same request, so next() must run before back(). js() returns the last
 * URL loaded into the player's static chromeView, where the tests look for the script the editors
 * sent.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.braravik.AppTest;
import com.braravik.entity.RefExtend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.TestTrips;

/** The topic player of a trip map of the signed-in user, with one stop, behind the editors it opens. */
public abstract class EditorTestBase extends AppTest {
	/**
	 * Set by player(); saved() and ref() read it.
	 */
	String tripMapID;
	/**
	 * The last request taken by next(); back() replies to it.
	 */
	IntentForResult asked;

	/** signs in, puts the trip map whose stop holds stop into the backend and opens the player */
	void player(JSONObject stop) {
		tripMapID = TestTrips.add(signIn(), stop);
		// The topic id "t1" is fixed; the built activity is not kept, since the tests only need
		// its static web view.
		Robolectric.buildActivity(JourneyActivity.class, new Intent().putExtra("topicId", "t1")).setup();
	}

	/** the stop as the player names it */
	RefExtend ref() {
		// Fixed values standing for the seeded stop, passed to the editors as the reference of the
		// element they change.
		RefExtend r = new RefExtend();
		r.setTripMapID(tripMapID);
		r.setElementID(1);
		r.setElementType("SPOT");
		r.setLocID("xihu");
		r.setName("西湖");
		return r;
	}

	/** the script the editors last sent to the player */
	static String js() {
		return shadowOf(JourneyActivity.chromeView).getLastLoadedUrl();
	}

	/** the screen `from` started for a result, built with the intent it was given */
	<T extends Activity> T next(Activity from, Class<T> c) {
		// Consumes the request from the queue, so calling next() twice without a new request gets
		// nothing.
		asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(c.getName(), asked.intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, asked.intent).setup().get();
	}

	/** hands the finished screen's result back to the one that started it */
	void back(Activity from, Activity done) {
		// The request's original intent is reused, so the caller matches the result to what it
		// asked for.
		shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** answers "是" in the confirm dialog shown last */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
	}
}
