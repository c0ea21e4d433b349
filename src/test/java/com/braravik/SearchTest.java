/*
 * Tests SearchActivity. search types text, presses searchsetok and waits for search_result to
 * show. Results come grouped as sights, users and topics, with "more" links that open
 * SeachMoreActivity with a type and the text. Spoken search gets its text from SpeechRecognizer's
 * preset next result. Screens the results open are checked with PlayerTest.started, which consumes
 * the queued intents in order.
 */
package com.braravik;

import static com.braravik.PlayerTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.activity.JourneyActivity;
import com.braravik.activity.NewZoneActivity;
import com.braravik.activity.SeachMoreActivity;
import com.braravik.activity.SearchActivity;
import com.braravik.activity.SightDetailActivity;
import com.braravik.omapmobile.R;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.TestTopics;

/** Search (from the feed's search icon): typed or spoken, its "more" pages, and the screens its results open. */
public class SearchTest extends AppTest {
	static SearchActivity search(String text) throws InterruptedException {
		// Results come from the backend asynchronously, so the helper waits for search_result to
		// become visible before returning.
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) s.findViewById(R.id.tukutitle_search)).setText(text);
		s.findViewById(R.id.searchsetok).performClick();
		waitFor(() -> s.findViewById(R.id.search_result).getVisibility() == View.VISIBLE);
		return s;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void typedSearchShowsSightsUsersAndTopicsThatOpenTheirScreens() throws Exception {
		String me = signIn();
		List<String> topics = new ArrayList<>();
		// Three matching topics but only two rows per group, so trip_more shows for the extra
		// topic.
		for (int i = 0; i < 3; i++) topics.add(TestTopics.add(me, "北京游记" + i, 0, 0));
		List<String> people = List.of(TestTopics.user("北京驴友"), TestTopics.user("北京背包客"));
		SearchActivity s = search("北京");
		LinearLayout sights = s.findViewById(R.id.sightgroup), users = s.findViewById(R.id.usergroup), trips = s.findViewById(R.id.topicgroup);
		assertEquals(2, sights.getChildCount());
		assertEquals(2, trips.getChildCount());
		assertEquals(2, users.getChildCount());
		assertEquals(View.VISIBLE, s.findViewById(R.id.scenic_more).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.trip_more).getVisibility());

		trips.getChildAt(0).performClick();
		assertTrue(topics.contains(started(s, JourneyActivity.class).getStringExtra("topicId")));
		users.getChildAt(0).performClick();
		assertTrue(people.contains(started(s, NewZoneActivity.class).getStringExtra("userID")));
		s.findViewById(R.id.scenic_more).performClick();
		Intent more = started(s, SeachMoreActivity.class);
		// Type 0 stands for sights, and the search text travels with it.
		assertEquals(0, more.getIntExtra("type", -1));
		assertEquals("北京", more.getStringExtra("text"));

		assertEquals("北京饭店", text(sights.getChildAt(1), R.id.tvscenic_name));
		sights.getChildAt(1).performClick();
		// The detail screen is built from the started intent. Its title loads asynchronously, so
		// the test waits for it.
		SightDetailActivity d = Robolectric.buildActivity(SightDetailActivity.class, started(s, SightDetailActivity.class)).setup().get();
		waitFor(() -> text(d.getWindow().getDecorView(), R.id.sightdetail_title).equals("北京饭店"));
		assertEquals("北京市东城区东长安街33号", text(d.getWindow().getDecorView(), R.id.sightdetail_address));
	}

	@Test
	public void spokenSearch() throws Exception {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The next recognition result is set before the voice button is pressed. The recognised
		// text fills the box and a search follows.
		SpeechRecognizer.setNextResult("故宫");
		s.findViewById(R.id.searchyuyinorsend).performClick();
		LinearLayout sights = s.findViewById(R.id.sightgroup);
		waitFor(() -> sights.getChildCount() == 1);
		assertEquals("故宫", ((EditText) s.findViewById(R.id.tukutitle_search)).getText().toString());
		assertEquals("故宫", text(sights.getChildAt(0), R.id.tvscenic_name));
	}

	@Test
	public void moreTopicsPageByTheFooterAndOpenTheTopic() throws Exception {
		String me = signIn();
		TestTopics.add(me, "北京一日", 0, 0);
		List<String> topics = new ArrayList<>();
		// Twenty-one topics hold the literal "北京&上海" and have a look count of 7. "北京一日" does not,
		// so the first topic row must start with 双城, and the '&' must survive in the query.
		for (int i = 0; i < 21; i++) topics.add(TestTopics.add(me, "双城 北京&上海 " + i, 7, 0));
		SearchActivity s = search("北京&上海");
		assertTrue(text(((LinearLayout) s.findViewById(R.id.topicgroup)).getChildAt(0), R.id.jour_title).startsWith("双城"));
		s.findViewById(R.id.trip_more).performClick();
		SeachMoreActivity m = Robolectric.buildActivity(SeachMoreActivity.class, started(s, SeachMoreActivity.class)).setup().get();
		ListView list = m.findViewById(R.id.seachlist);
		// Twenty topics plus a footer make 21, so getView(20) below is the footer.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 21);
		assertEquals(1, list.getFooterViewsCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("7", text(first, R.id.jour_looknum));
		// Clicking the footer loads the 21st topic. The count stays 21 and the footer goes, which
		// marks the end.
		list.getAdapter().getView(20, null, list).performClick();
		waitFor(() -> list.getCount() == 21 && list.getFooterViewsCount() == 0);

		// Rows follow the order the topics were added, so position 20 opens the last one added.
		list.performItemClick(first, 20, 20);
		assertEquals(topics.get(20), started(m, JourneyActivity.class).getStringExtra("topicId"));
	}
}
