/*
 * Tests MessageListActivity, whose AutoListView shows its first ten messages between header and
 * footer views. Each test signs in, adds a topic and a second user, and posts comments through
 * AcctData, so the list holds known messages. Scrolling to the end loads older messages, and a
 * pull-down loads newer ones after a pause, and neither may block the other. A message row's span,
 * reply button and icon open the topic, the reply screen and the sender's zone.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.activity.JourneyActivity;
import com.braravik.activity.MessageListActivity;
import com.braravik.activity.NewZoneActivity;
import com.braravik.activity.ReMarkActivity;
import com.braravik.entity.Message;
import com.braravik.omapmobile.R;
import com.braravik.view.AutoListView;

import org.junit.Test;

import java.time.Duration;

import backend.AcctData;
import backend.TestTopics;
import backend.TestUsers;

/** The message list (from the zone page's viewMsg): refresh, load more, and a message's topic, reply and sender. */
public class MessagesTest extends AcctTestBase {
	static int shown(AutoListView list) {
		// Counts message rows only, by leaving out header and footer views. Before the adapter is
		// set, it is zero.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** scrolled to the end, the list asks for older messages */
	static void scrollToEnd(AutoListView list) {
		// A 20000 px tall layout puts every row on screen, so the last visible position is the
		// last item. The idle scroll state then triggers the load-more check.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** pulled down, the list asks for newer messages after its pause */
	static void pullDown(AutoListView list) {
		long t = SystemClock.uptimeMillis();
		// A 590 px downward drag within 100 ms. The two-second idle covers the pause before the
		// refresh request starts.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void loadMoreAndRefresh() throws Exception {
		// counter gives each extra user a distinct phone number.
		String id = signIn(), topic = TestTopics.add(id, "西湖", 0, 0), other = TestUsers.add("133" + (10000000 + counter++), "secret1");
		// Eleven comments plus the welcome message make twelve, so the first page of ten leaves
		// two older ones.
		for (int i = 0; i < 11; i++) AcctData.remark(topic, other, "评论" + i);
		MessageListActivity messages = open(MessageListActivity.class, new Intent());
		AutoListView list = messages.findViewById(R.id.messagelistView);
		waitFor(() -> shown(list) == 10);
		// scrolled to the end, the list asks for the older two (welcome and the first comment)
		scrollToEnd(list);
		waitFor(() -> shown(list) == 12);
		// The footer is gone once everything has loaded.
		assertEquals(0, list.getFooterViewsCount());
		// a new comment arrives; pulling the list down fetches it
		AcctData.remark(topic, other, "新评论");
		pullDown(list);
		waitFor(() -> shown(list) == 13);
		// The newest message comes first, right after the header rows.
		assertEquals("新评论", ((Message) list.getAdapter().getItem(list.getHeaderViewsCount())).getShortContents());
	}

	@Test
	public void aRefreshBeforeTheEndStillLetsOlderMessagesLoad() throws Exception {
		// After a pull-down refresh, the end-of-list load must still fetch the two older messages:
		// 11 rows, then 13.
		String id = signIn(), topic = TestTopics.add(id, "西湖", 0, 0), other = TestUsers.add("133" + (10000000 + counter++), "secret1");
		for (int i = 0; i < 11; i++) AcctData.remark(topic, other, "评论" + i);
		AutoListView list = open(MessageListActivity.class, new Intent()).findViewById(R.id.messagelistView);
		waitFor(() -> shown(list) == 10);
		AcctData.remark(topic, other, "新评论");
		pullDown(list);
		waitFor(() -> shown(list) == 11);
		scrollToEnd(list);
		waitFor(() -> shown(list) == 13);
	}

	@Test
	public void messageOpensItsTopicRepliesAndOpensTheSendersZone() throws Exception {
		String id = signIn(), topic = TestTopics.add(id, "西湖", 0, 0), other = TestUsers.add("133" + (10000000 + counter++), "secret1");
		String remark = AcctData.remark(topic, other, "真美");
		MessageListActivity messages = open(MessageListActivity.class, new Intent());
		AutoListView list = messages.findViewById(R.id.messagelistView);
		// Two rows: the welcome message and the comment.
		waitFor(() -> shown(list) == 2);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		TextView content = row.findViewById(R.id.messagecontent);
		((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
		assertEquals(topic, started(messages, JourneyActivity.class).getStringExtra("topicId"));

		row.findViewById(R.id.messagereplay).performClick();
		Intent asked = started(messages, ReMarkActivity.class);
		// The reply screen gets the comment's remark ID, so the answer is a reply to that comment.
		assertEquals(remark, asked.getStringExtra("reMarkID"));
		ReMarkActivity reply = open(ReMarkActivity.class, asked);
		type(reply, R.id.remark_text, "谢谢");
		click(reply, R.id.remark_send);
		waitFor(reply::isFinishing);
		assertEquals("回复成功！", toast());
		// The reply lands in the commenter's messages as a JOURNEY_REREMARK.
		JSONObject answer = AcctData.lastMessage(other);
		assertEquals("JOURNEY_REREMARK", answer.getString("subMessageType"));
		assertEquals("谢谢", answer.getString("shortContents"));
		// Hands the reply screen's result back to the list before the icon is clicked.
		result(messages, asked, reply);

		row.findViewById(R.id.messageicon).performClick();
		assertEquals(other, started(messages, NewZoneActivity.class).getStringExtra("userID"));
	}
}
