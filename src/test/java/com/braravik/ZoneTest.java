/*
 * Drives the zone screens end to end against the test backend. Each test signs in, seeds users and
 * topics through the backend helpers, opens an activity and then acts on it. The web zone is
 * driven by emitting the page's own bridge calls through the WebAppInterface. The native screens
 * are driven by clicks, touch events and dialog buttons. Results are checked in three ways: by the
 * activity started next, by the finishing state and result intent, and by re-reading the backend
 * records.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.activity.EditTripChangeActivity;
import com.braravik.activity.JourneyActivity;
import com.braravik.activity.MessageListActivity;
import com.braravik.activity.MyZoneActivity;
import com.braravik.activity.NewZoneActivity;
import com.braravik.activity.OtherActivityZoneActivity;
import com.braravik.activity.PersonMessageActivity;
import com.braravik.activity.StatisticsActivity;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.braravik.util.WebAppInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.AcctData;
import backend.TestTopics;
import backend.TestUsers;

/** My zone (the web page of tab 4 and its bridge), another user's zone, and the native zone screens. */
public class ZoneTest extends AcctTestBase {
	@Test
	public void zonePageBridgeMethods() throws Exception {
		// The topic is added before the zone opens, so the page's viewTopic and editTopic calls
		// carry its id; 12000 is the topic's distance argument.
		String id = signIn(), topic = TestTopics.add(id, "西湖一日", 0, 12000);
		// An intent with no userID extra opens the signed-in user's own zone, which is why the
		// expected URL ends in isOwner=true.
		NewZoneActivity zone = open(NewZoneActivity.class, new Intent());
		assertEquals(System.getProperty("braravik.server") + "/m/homePage.jsp?userID=" + id + "&isOwner=true", loaded(zone));
		WebAppInterface bridge = bridge(zone);
		// Each emitted call must start exactly the activity asserted after it; started() takes the
		// next started intent, so the calls and checks have to stay in this order.
		bridge.emit(pageCall(zone, "viewMsg"));
		started(zone, MessageListActivity.class);
		bridge.emit(pageCall(zone, "writeNew"));
		started(zone, EditTripChangeActivity.class);
		bridge.emit(pageCall(zone, "viewTopic"));
		assertEquals(topic, started(zone, JourneyActivity.class).getStringExtra("topicId"));
		bridge.emit(pageCall(zone, "editTopic"));
		Intent edit = started(zone, EditTripChangeActivity.class);
		// A source of 1 is what the editor reads as editing a posted topic from the zone.
		assertEquals(1, edit.getIntExtra("source", 0));
		assertEquals(topic, edit.getStringExtra("topicId"));
		bridge.emit(pageCall(zone, "delTopic"));
		// The neutral button is the confirming answer of the delete dialog; the backend delete
		// runs asynchronously, so the test waits for the toast before it checks the backend.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> "删除游记".equals(toast()));
		assertFalse(AcctData.hasTopic(topic));
		bridge.emit(pageCall(zone, "homeBack"));
		assertTrue(zone.isFinishing());
	}

	@Test
	public void anotherUsersZone() throws Exception {
		signIn();
		// The counter keeps each phone number unique; with counter at 0 this gives "13410000000",
		// an 11-digit number.
		String other = TestUsers.add("134" + (10000000 + counter++), "secret1");
		TestTopics.add(other, "雁荡山", 0, 0);
		NewZoneActivity zone = open(NewZoneActivity.class, new Intent().putExtra("userID", other));
		assertEquals(System.getProperty("braravik.server") + "/m/homePage.jsp?userID=" + other, loaded(zone));
		// Another user's page offers no editTopic call, so pageCall finds nothing to emit.
		assertNull(pageCall(zone, "editTopic"));
		bridge(zone).emit(pageCall(zone, "viewTopic"));
		started(zone, JourneyActivity.class);
		zone.onBackPressed();
		assertTrue(zone.isFinishing());
	}

	/** MyZoneActivity, OtherActivityZoneActivity and PersonMessageActivity, which nothing starts, and statistics */
	@Test
	public void nativeZoneScreensAndStatistics() throws Exception {
		// getActivityInfo throws NameNotFoundException for a class the manifest does not declare,
		// so this loop fails the test if any of the three screens is unregistered.
		for (Class<?> c : new Class<?>[] { MyZoneActivity.class, OtherActivityZoneActivity.class, PersonMessageActivity.class })
			app().getPackageManager().getActivityInfo(new ComponentName(app(), c), 0);
		TestTopics.add(signIn(), "千岛湖", 0, 12000);
		MyZoneActivity mine = open(MyZoneActivity.class, new Intent());
		// The stored 12000 shows as "12km", i.e. divided by 1000; the load is asynchronous, hence
		// the wait.
		waitFor(() -> text(mine, R.id.totaldistance).equals("12km"));
		ListView zoneList = mine.findViewById(R.id.myzone_list);
		assertEquals(1, zoneList.getAdapter().getCount());
		// edit and delete lie beyond the row until a swipe to the left reveals them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View row = zoneList.getChildAt(0);
		// Before the swipe, the edit button starts at or past the row's right edge and so is off
		// screen.
		assertTrue(row.findViewById(R.id.myzoneedit).getLeft() >= row.getWidth());
		float y = row.getTop() + row.getHeight() / 2f;
		// The drag runs along the row's vertical middle, from 10 px inside its right edge to 10 px
		// from its left edge; on a 1080 px row that is 1070 to 540 to 10, a 1060 px pull to the
		// left.
		for (float[] at : new float[][]{{MotionEvent.ACTION_DOWN, row.getWidth() - 10}, {MotionEvent.ACTION_MOVE, row.getWidth() / 2f}, {MotionEvent.ACTION_MOVE, 10}, {MotionEvent.ACTION_UP, 10}})
			zoneList.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) at[0], at[1], y, 0));
		// After the swipe, subtracting the row's scroll gives on-screen positions: the delete
		// button ends exactly at the row's right edge and the edit button starts inside it.
		assertEquals(row.getWidth(), row.findViewById(R.id.myzonedelete).getRight() - row.getScrollX());
		assertTrue(row.findViewById(R.id.myzoneedit).getLeft() - row.getScrollX() > 0);
		assertEquals("1", text(mine, R.id.User_SightNum));
		click(mine, R.id.statis);
		StatisticsActivity statistics = next(mine, StatisticsActivity.class);
		LinearLayout lines = statistics.findViewById(R.id.linegroup);
		// The statistics lines arrive asynchronously; five lines are expected, and the first line
		// is the WALK entry.
		waitFor(() -> lines.getChildCount() == 5);
		assertEquals("12km", text(statistics, R.id.totaldistance));
		assertEquals("WALK", ((TextView) lines.getChildAt(0).findViewById(R.id.statisname)).getText());
		assertEquals("西湖", ((TextView) lines.getChildAt(1).findViewById(R.id.text)).getText());

		// The topic id is kept so the item click at the end can be checked against it.
		String other = TestUsers.add("134" + (10000000 + counter++), "secret1"), topic = TestTopics.add(other, "雁荡山", 0, 0);
		OtherActivityZoneActivity theirs = open(OtherActivityZoneActivity.class, new Intent().putExtra("userID", other));
		// The title is the other user's stored name followed by a fixed suffix, so it is read from
		// the backend and not hard-coded.
		waitFor(() -> text(theirs, R.id.tukutitlef).equals(AcctData.user(other).getString("userName") + "的个人空间"));
		ListView list = theirs.findViewById(R.id.myzone_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// On another user's zone, the row's edit tools stay off screen without a swipe.
		assertTrue(list.getChildAt(0).findViewById(R.id.myzoneedit).getLeft() >= list.getChildAt(0).getWidth());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(topic, started(theirs, JourneyActivity.class).getStringExtra("topicId"));
	}

	@Test
	public void personMessageSavesNickSexAndIcon() throws Exception {
		String id = signIn();
		// An empty icon and an old name are passed in as the screen's starting values.
		PersonMessageActivity person = open(PersonMessageActivity.class, new Intent().putExtra("userIcon", "").putExtra("userName", "旧名"));
		type(person, R.id.nick, "新名");
		person.findViewById(R.id.name).performClick();
		// Tapping the name field opens the sex dialog, and the female option is picked there.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sexfemale).performClick();
		person.findViewById(R.id.icon).performClick();
		pickIcon(person);
		person.findViewById(R.id.tuku_sumbit).performClick();
		waitFor(person::isFinishing);
		// Result code 1 carries the new name back to the caller; the backend must hold the name,
		// the sex and a non-empty icon.
		assertEquals(1, shadowOf(person).getResultCode());
		assertEquals("新名", shadowOf(person).getResultIntent().getStringExtra("name"));
		assertEquals("新名", AcctData.user(id).getString("userName"));
		assertEquals("female", AcctData.user(id).getString("sex"));
		assertFalse(AcctData.user(id).getString("icon").isEmpty());
		// The sex is also stored locally, where UTil.getSex reads it.
		assertEquals("female", UTil.getSex(app()));
	}
}
