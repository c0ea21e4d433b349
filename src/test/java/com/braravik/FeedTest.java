/*
 * Drives the home feed screen against the backend replacement. Topics are seeded with TestTopics,
 * the feed is built through setup, and the tests read rows from the list's wrapped adapter,
 * building each row's view afresh to see its current text. Clicks go straight to the views, and
 * the tests wait on the main looper for replies. Opened topics, comment pages and the ad page are
 * caught from the feed's shadow, and their results are handed back, which the tests expect to
 * refresh the row's counters.
 */
package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braravik.activity.BraravikAdvActivity;
import com.braravik.activity.JourneyActivity;
import com.braravik.activity.ReMarkActivity;
import com.braravik.activity.TourcoolistActivity;
import com.braravik.application.Myapplication;
import com.braravik.entity.MetrojourneyResponseObject;
import com.braravik.omapmobile.R;
import com.braravik.view.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import backend.TestTopics;

/** The home feed (tab 1): lists, paging, refresh, counters, likes, comments and the ad banner. */
public class FeedTest extends AppTest {
	static TourcoolistActivity feed() {
		return Robolectric.buildActivity(TourcoolistActivity.class).setup().get();
	}

	/** the feed's own rows (the list wraps them with its header and footer) */
	static ListAdapter rows(AutoListView list) {
		// Returns null before the first answer sets an adapter.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static int count(AutoListView list) {
		// Returns -1 while there is no adapter, so a wait on a row count can't pass before the
		// list is filled.
		return rows(list) == null ? -1 : rows(list).getCount();
	}

	static MetrojourneyResponseObject item(AutoListView list, int row) {
		return (MetrojourneyResponseObject) rows(list).getItem(row);
	}

	static int row(AutoListView list, String topicID) throws InterruptedException {
		waitFor(() -> count(list) > 0);
		// Finds the topic's row by id, and fails when it is not on the loaded pages.
		for (int i = 0; i < count(list); i++)
			if (item(list, i).getTopicid().equals(topicID)) return i;
		throw new AssertionError("no row for " + topicID);
	}

	static String text(AutoListView list, int row, int id) {
		// Builds a fresh row view from the item, so the text shows the item's current state.
		return ((TextView) rows(list).getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void touch(View v, int action, float y) {
		// A touch at x 10 and the given y, with both times set to now.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	/** idles the main looper for a while, for an answer that should change nothing */
	static void settle() throws InterruptedException {
		// Unlike waitFor, it never returns early. It runs the full second, so a late reply is
		// handled before the test checks that nothing changed.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void recommendedAndLatestPageRefreshAndCountsFollowAnOpenedTopic() throws Exception {
		String me = signIn();
		// Clears all topics, so only the six below are listed.
		TestTopics.remove(null);
		// Six topics with reads from 10 down to 5, each newer than the one before. The first page
		// shows five of them.
		for (int i = 0; i < 6; i++) TestTopics.add(me, "游记" + i, 10 - i, 0);
		TourcoolistActivity a = feed();
		AutoListView list = a.findViewById(R.id.listView1);
		waitFor(() -> count(list) == 5);
		assertEquals("游记0", text(list, 0, R.id.topic));
		// scrolled to the end: the next page, asked again after a load that failed
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Port 1 on loopback refuses, so this page request fails. The test then expects the same
		// page to be asked for again.
		withServer("http://127.0.0.1:1", () -> {
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			settle();
		});
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> count(list) == 6);
		assertEquals("游记5", text(list, 5, R.id.topic));

		a.findViewById(R.id.newradio).performClick();
		// The latest tab lists the newest first, and 游记5 was added last.
		waitFor(() -> count(list) == 5 && item(list, 0).getTitle().equals("游记5"));
		// pulled down: after the list's pause the newest topic is on top
		String newest = TestTopics.add(me, "游记6", 0, 0);
		// Back to the top, so the pull can start.
		list.scrollListBy(-10000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// A 590-pixel drag down from y 10 pulls the list's header.
		touch(list, MotionEvent.ACTION_MOVE, 600);
		touch(list, MotionEvent.ACTION_UP, 600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> item(list, 0).getTitle().equals("游记6"));

		// The first data row sits after the header views.
		int pos = list.getHeaderViewsCount();
		list.performItemClick(null, pos, list.getItemIdAtPosition(pos));
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(JourneyActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(newest, open.intent.getStringExtra("topicId"));
		// topic returns the stored object, so these changes are what the next feed answer carries.
		TestTopics.topic(newest).put("readNum", 42);
		TestTopics.topic(newest).getJSONArray("supporters").add("someone");
		// Returning from the topic makes the feed refresh that row's counts.
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(list, 0, R.id.readnum).equals("42"));
		// The one supporter added above.
		assertEquals("1", text(list, 0, R.id.likenum));
	}

	@Test
	public void likeUnlikeAndAFailedLikeKeepsTheFeed() throws Exception {
		String me = signIn();
		// So many reads that the test expects the topic on the first page.
		String id = TestTopics.add(me, "点赞", 1000000, 0);
		AutoListView list = feed().findViewById(R.id.listView1);
		int i = row(list, id);
		rows(list).getView(i, null, list).findViewById(R.id.islike).performClick();
		waitFor(() -> item(list, i).isSupport());
		assertTrue(TestTopics.topic(id).getJSONArray("supporters").contains(me));
		assertEquals("1", text(list, i, R.id.likenum));
		rows(list).getView(i, null, list).findViewById(R.id.islike).performClick();
		rows(list).getView(i, null, list); // the row is drawn again before the answer
		waitFor(() -> !item(list, i).isSupport());
		assertFalse(TestTopics.topic(id).getJSONArray("supporters").contains(me));
		assertEquals("0", text(list, i, R.id.likenum));

		// With the topic gone the like fails, and the row count must stay as it was.
		int rows = count(list);
		TestTopics.remove(id);
		rows(list).getView(i, null, list).findViewById(R.id.islike).performClick();
		settle();
		assertEquals(rows, count(list));
	}

	@Test
	public void commentsOfAFeedTopicAreListedAndWritten() throws Exception {
		String me = signIn();
		String id = TestTopics.add(me, "评论", 1000000, 0);
		TourcoolistActivity a = feed();
		AutoListView list = a.findViewById(R.id.listView1);
		int i = row(list, id);
		rows(list).getView(i, null, list).findViewById(R.id.listremark).performClick();
		ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
		ReMarkActivity r = Robolectric.buildActivity(ReMarkActivity.class, open.intent).setup().get();
		TextView title = r.findViewById(R.id.tukutitle);
		// The comment page's title counts the comments once they are loaded.
		waitFor(() -> title.getText().toString().equals("评论(0)"));
		((EditText) r.findViewById(R.id.remark_text)).setText("好美的地方");
		r.findViewById(R.id.remark_send).performClick();
		waitFor(() -> title.getText().toString().equals("评论(1)"));
		ListView remarks = r.findViewById(R.id.remark_list);
		View first = remarks.getAdapter().getView(0, null, remarks);
		assertEquals("好美的地方", ((TextView) first.findViewById(R.id.remark_content)).getText().toString());
		// The stored remark belongs to the signed-in user.
		assertEquals(me, TestTopics.remarks(id).get(0).getString("userID"));
		// back in the feed, the row counts the comment
		shadowOf(a).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> text(list, i, R.id.remarknum).equals("1"));
	}

	@Test
	public void adBannerOpensTheAdPageWhoseSharesGoOut() throws Exception {
		String me = signIn();
		TourcoolistActivity a = feed();
		// The pager may be null until the ads arrive, so the wait checks that first.
		waitFor(() -> a.findViewById(R.id.viewpager) != null && ((ViewPager) a.findViewById(R.id.viewpager)).getChildCount() > 0);
		assertEquals(3, ((RadioGroup) a.findViewById(R.id.radioGroup1)).getChildCount());
		assertEquals(252, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem()); // mid-range: both swipe ways go on
		((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(0).performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		String url = open.getStringExtra("url");
		// Each ad url is a single-digit jsp under the server's ad path.
		assertTrue(url, url.matches(System.getProperty("braravik.server") + "/m/ad/\\d\\.jsp"));

		ActivityController<BraravikAdvActivity> adv = Robolectric.buildActivity(BraravikAdvActivity.class, open).setup();
		// The ad page adds the user id and the channel id to the url it loads.
		assertEquals(url + "?userID=" + me + "&deviceID=" + Myapplication.channelID,
				shadowOf((android.webkit.WebView) adv.get().findViewById(R.id.webView1)).getLastLoadedUrl());
		// Reuses PlayerTest's share check on this page, with the page body read from the url.
		PlayerTest.shares(adv, PlayerTest.read(url));
	}
}
