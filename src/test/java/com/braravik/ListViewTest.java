package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.braravik.activity.MessageListActivity;
import com.braravik.entity.Message;
import com.braravik.omapmobile.R;
import com.braravik.view.AutoListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** AutoListView's load and refresh callbacks as the messages screen uses them. */
public class ListViewTest extends AppTest {
	static String like(String topicId, int n) throws InterruptedException {
		String liker = backend.TestUsers.add("136" + (10000000 + n), "secret1");
		BackendRulesTest.post("http://www.travelapp.example/topicAction!addSupport?userID=" + liker + "&topicID=" + topicId);
		return liker;
	}

	static void touch(AutoListView list, int action, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	@Test
	public void loadAtTheEndAndPullToRefresh() throws Exception {
		String topic = BackendRulesTest.postTopic(signIn(), "被赞的游记");
		for (int i = 0; i < 11; i++) // with the welcome, 12 messages: a page of 10 and one of 2
			like(topic, i);
		MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
		AutoListView list = screen.findViewById(R.id.messagelistView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1 + 10 + 1, list.getCount());

		// the fling ends on the footer: the older page is loaded, and being short, ends the loading
		for (int i = 0; i < 10; i++)
			list.scrollListBy(list.getHeight() / 2);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 1 + 12);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("SYSTEM_INFORM", ((Message) list.getItemAtPosition(12)).getSubMessageType());

		// a pull past the header's height at the top asks for the newer ones two seconds later
		String newest = like(topic, 11);
		for (int i = 0; i < 10; i++)
			list.scrollListBy(-list.getHeight() / 2);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 60);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("正在刷新...", list.getHeader().getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> list.getCount() == 1 + 13);
		Message first = (Message) list.getItemAtPosition(1), second = (Message) list.getItemAtPosition(2);
		assertEquals(newest, first.getFromID());
		assertTrue(first.isIfNew());
		assertFalse(second.isIfNew());
		assertEquals(0, list.getHeader().getLayoutParams().height);
	}
}
