/*
 * Exercises AddLocationActivity, which lets a note's author pick a place through typed or spoken
 * search, recommended chips or preset city chips. The static helpers are reused by NoteEditorTest
 * to run a real place pick. They run in a fixed order: search() types the text and waits in
 * answered(); tapFirst() or tapChip() chooses a place; chosen() reads the picked place back from
 * the finished screen's result. The server URL comes from a system property, which one test
 * repoints to force the server search to fail.
 */
package com.braravik.activity;

import static com.braravik.activity.NoteEditorTest.find;
import static com.braravik.activity.NoteEditorTest.open;
import static com.braravik.activity.NoteEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.AppTest;
import com.braravik.entity.LocInfo;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import backend.NoteData;

/** Adding a place to a note: the server's and the map's search, voice, recommended and preset chips. */
public class AddLocationTest extends AppTest {
	@Before
	public void setUp() {
		signIn();
		// The position is static and shared across tests. It is cleared so that no position is
		// known, and with none known the screen offers preset cities.
		GPSLocationService.currentPosition = null;
	}

	static AddLocationActivity screen(Intent extras) {
		return open(AddLocationActivity.class, new Intent(app(), AddLocationActivity.class).putExtras(extras));
	}

	/** waits until both the server and the map search answered */
	static ListView answered(AddLocationActivity a) throws Exception {
		// Both conditions must hold: either rows or the no-result view are showing, and the
		// private counter islast, read by reflection, is back at 0. Renaming that field breaks
		// this helper.
		ListView list = a.findViewById(R.id.locationlist);
		waitFor(() -> (list.getAdapter() != null && list.getAdapter().getCount() > 0
				|| a.findViewById(R.id.noresult).getVisibility() == View.VISIBLE) && (int) ReflectionHelpers.getField(a, "islast") == 0);
		return list;
	}

	static ListView search(AddLocationActivity a, String text) throws Exception {
		((TextView) a.findViewById(R.id.addlocation_edit)).setText(text);
		// The same button sends typed text, whereas spokenNameIsSearched taps it with an empty
		// field to start voice input.
		a.findViewById(R.id.tripyuyinorsend).performClick();
		return answered(a);
	}

	/** the place handed back to the note editor */
	static String chosen(AddLocationActivity a) throws Exception {
		waitFor(a::isFinishing);
		// Result code 2 and a LocInfo under "locinfo" are the shape the note editor expects; the
		// first entry of its name list is the place name.
		assertEquals(2, shadowOf(a).getResultCode());
		return ((LocInfo) shadowOf(a).getResultIntent().getSerializableExtra("locinfo")).getNameList().get(0).getName();
	}

	/** taps the first place found (an xUtils item click: see tap) */
	static void tapFirst(ListView list) throws InterruptedException {
		// The sleep steps past the 300 ms click join described in NoteEditorTest.tap; the item
		// view is passed as null and position 0 is clicked.
		Thread.sleep(310);
		list.performItemClick(null, 0, 0);
	}

	static void tapChip(AddLocationActivity a, String name) throws Exception {
		View group = a.findViewById(R.id.recommendViewGroup);
		// Chips are filled in asynchronously, so the helper waits until a view with that exact
		// text exists in the group.
		waitFor(() -> find(group, name) != null);
		find(group, name).performClick();
	}

	@Test
	public void typedNameIsFoundAndChosen() throws Exception {
		AddLocationActivity a = screen(new Intent());
		ListView list = search(a, "故宫");
		assertEquals("故宫", ((LocInfo) list.getAdapter().getItem(0)).getNameList().get(0).getName());
		tapFirst(list);
		assertEquals("故宫", chosen(a));
	}

	@Test
	public void spokenNameIsSearched() throws Exception {
		AddLocationActivity a = screen(new Intent());
		// The recognizer is primed with the next result, so the voice path puts this text into the
		// field and searches it.
		SpeechRecognizer.setNextResult("西湖");
		tap(a.findViewById(R.id.tripyuyinorsend));
		ListView list = answered(a);
		assertEquals("西湖", ((TextView) a.findViewById(R.id.addlocation_edit)).getText().toString());
		assertEquals("西湖", ((LocInfo) list.getAdapter().getItem(0)).getNameList().get(0).getName());
	}

	@Test
	public void placesNearTheLastStopAreRecommended() throws Exception {
		// Passing the last stop's location as "loc" makes the screen recommend places near it
		// instead of preset cities.
		AddLocationActivity a = screen(new Intent().putExtra("loc", NoteData.place("sight-xihu").getALoc()));
		tapChip(a, "灵隐寺");
		assertEquals("灵隐寺", chosen(a));
	}

	@Test
	public void presetCitiesWhenNoPositionIsKnown() throws Exception {
		AddLocationActivity a = screen(new Intent());
		tapChip(a, "杭州");
		assertEquals("杭州", chosen(a));
	}

	@Test
	public void mapResultsCountWhenTheServerSearchFails() throws Exception {
		AddLocationActivity a = screen(new Intent());
		String server = System.getProperty("braravik.server");
		ListView list;
		try {
			// Port 1 on the loopback address refuses connections, so every server search fails
			// while only the map search can answer.
			System.setProperty("braravik.server", "http://127.0.0.1:1");
			search(a, "没有这个地方");
			assertEquals(View.VISIBLE, a.findViewById(R.id.noresult).getVisibility());
			list = search(a, "西湖");
		} finally {
			// The property is restored in finally so that later tests reach the real server even
			// if an assertion above fails.
			System.setProperty("braravik.server", server);
		}
		// The surviving row comes from the map search, marked by the MAP top type, and still
		// carries the backend place id.
		assertEquals("MAP", ((LocInfo) list.getAdapter().getItem(0)).getTopType());
		tapFirst(list);
		assertEquals("西湖", chosen(a));
		assertEquals("sight-xihu", ((LocInfo) shadowOf(a).getResultIntent().getSerializableExtra("locinfo")).getLocID());
	}
}
