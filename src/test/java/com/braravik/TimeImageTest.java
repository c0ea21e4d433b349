/*
 * Checks TimeImageActivity at the end of a trip and during one. Key points are stored through
 * PositionController with times the test picks, and photos go into TripBase's gallery with chosen
 * modification times. The activity is then built from an intent carrying the trip's time bounds.
 * The end case checks grouping by day, counting each photo at a key point and the picked photo
 * becoming the cover, and the mid-trip case without photos goes straight to the editor. A note in
 * progress is also offered back when the trip tab opens.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.activity.EditTripChangeActivity;
import com.braravik.activity.TimeImageActivity;
import com.braravik.activity.TravelActivity;
import com.braravik.controll.TripMapController;
import com.braravik.entity.Element;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.TopicInfo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** After a trip: the photos taken on it by day, the trip map from its key points, the note editor. */
public class TimeImageTest extends TripBase {
	/**
	 * One minute in milliseconds.
	 */
	static final long MIN = 60000;

	/**
	 * Loc is given longitude first, so lat and lng are swapped here before the point is inserted
	 * through PositionController.
	 */
	static void keyPoint(double lat, double lng, long time, String type) {
		KeyPoint k = new KeyPoint(new Loc(lng, lat), new Date(time), 0);
		k.setType(type);
		positions().insertKeyPoints(k);
	}

	/**
	 * Serializes the trip map that the activity left in TravelActivity.tripmap through a fresh
	 * TripMapController and lists its elements' names in order.
	 */
	static List<String> stops() {
		TripMapController c = new TripMapController();
		c.setTripMap(TravelActivity.tripmap);
		c.serializeTripMap();
		List<String> l = new ArrayList<>();
		for (Element e : c.getElements()) l.add(e.getName());
		return l;
	}

	@Test
	public void endOfTripPhotosByDay() throws Exception {
		// Yesterday at 10:00:00.000, so that t0 plus 23 hours lands on today at 09:00 and the
		// points span two calendar days.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long t0 = c.getTimeInMillis();
		// two days: about 西湖 on the first, 灵隐寺 the next morning
		keyPoint(30.2420, 120.1490, t0, "START");
		keyPoint(30.2430, 120.1500, t0 + 10 * MIN, null);
		keyPoint(30.2440, 120.1510, t0 + 20 * MIN, null);
		// Twenty-three hours later and about 0.048° of longitude west of the first three points.
		keyPoint(30.2408, 120.1010, t0 + 23 * 60 * MIN, null);
		// the gallery lists them out of time order
		File p1 = photo("p1.jpg", t0 + 8 * MIN), p2 = photo("p2.jpg", t0 + 23 * 60 * MIN + 5 * MIN), p3 = photo("p3.jpg", t0 + 2 * MIN);
		// Taken at t0 − 5 min, earlier than the middleTime of t0 − 1 min below, so it is shown on
		// neither day.
		photo("before.jpg", t0 - 5 * MIN);

		// middleTime one minute before the start and LastTime ten minutes after the last key point
		// bound the photos listed.
		Intent intent = new Intent(app(), TimeImageActivity.class).putExtra("keypointID", 0).putExtra("isEndTravel", true)
				.putExtra("middleTime", t0 - MIN).putExtra("StartKeyPointID", 0).putExtra("LastTime", t0 + 23 * 60 * MIN + 10 * MIN);
		TimeImageActivity t = Robolectric.buildActivity(TimeImageActivity.class, intent).setup().get();
		ListView days = t.findViewById(R.id.timeimagelist);
		// One row for each calendar day that has photos.
		assertEquals(2, days.getAdapter().getCount());
		SimpleDateFormat label = new SimpleDateFormat("MM月dd日");
		View day1 = days.getAdapter().getView(0, null, days), day2 = days.getAdapter().getView(1, null, days);
		assertEquals(label.format(new Date(t0)), ((TextView) day1.findViewById(R.id.timeimage_time)).getText().toString());
		assertEquals(label.format(new Date(t0 + 24 * 60 * MIN)), ((TextView) day2.findViewById(R.id.timeimage_time)).getText().toString());
		GridView grid1 = day1.findViewById(R.id.dragSortGridView1);
		// The first day holds p3 at 2 min and p1 at 8 min, and the second day holds p2 alone.
		assertEquals(2, grid1.getAdapter().getCount());
		assertEquals(1, ((GridView) day2.findViewById(R.id.dragSortGridView1)).getAdapter().getCount());
		// each photo counted at the key point nearest in time: p3 the start, p1 the second, p2 the last
		List<Integer> nums = new ArrayList<>();
		// Worked through, p3 at 2 min is closer to the start (0) than to the 10-min point, and p1
		// at 8 min is 2 min from the 10-min point against 8 from the start. No photo is nearest
		// the 20-min point.
		for (KeyPoint k : positions().getKeyPointList()) nums.add(k.getNum());
		assertEquals(List.of(1, 1, 0, 1), nums);

		// With nothing checked the button reads 跳过, and one checked photo turns it into 完成.
		assertEquals("跳过", ((TextView) t.findViewById(R.id.setok)).getText().toString());
		click(grid1.getAdapter().getView(1, null, grid1).findViewById(R.id.imagecheck)); // p1
		assertEquals("完成", ((TextView) t.findViewById(R.id.setok)).getText().toString());
		click(t.findViewById(R.id.setok));
		Intent edit = started(t, EditTripChangeActivity.class);
		// This end-of-trip path passes source 3, whereas watching the route passes 2 and the note
		// in progress passes 6.
		assertEquals(3, edit.getIntExtra("source", 0));
		// the picked photo went into the trip map's stop of its time, and is the cover
		assertEquals(p1.getPath(), ((TopicInfo) edit.getSerializableExtra("topicInfo")).getExtend().getPhotoID());
		assertEquals(travel().getTripMapId(), TravelActivity.tripmap.getTripMapID());
		assertEquals(List.of("浙江", "杭州", "西湖", "途中", "灵隐寺"), stops());
		// Result code 2 with isEndTravel is what TravelTest.recordTrip hands back to the trip tab
		// to close the trip.
		assertEquals(2, shadowOf(t).getResultCode());
		assertTrue(shadowOf(t).getResultIntent().getBooleanExtra("isEndTravel", false));
		assertTrue(t.isFinishing());
	}

	@Test
	public void watchRouteDuringTrip() throws Exception {
		// A recording trip with fixes 1 to 4 walked north from the start.
		TravelActivity a = startTrip(30.2420, 120.1490);
		walk(30.2420, 120.1490, 1, 4);
		click(a.findViewById(R.id.tripingwatchroute));
		Intent route = shadowOf(a).getNextStartedActivityForResult().intent;
		assertFalse(route.getBooleanExtra("isEndTravel", true));
		TimeImageActivity t = Robolectric.buildActivity(TimeImageActivity.class, route).setup().get();
		// no photos on the way: straight on to the trip map so far
		Intent edit = started(t, EditTripChangeActivity.class);
		// Without photos the screen finishes with result 3 and opens the editor with source 2.
		assertEquals(2, edit.getIntExtra("source", 0));
		assertEquals(3, shadowOf(t).getResultCode());
		assertEquals(travel().getTripMapId(), TravelActivity.tripmap.getTripMapID());
		assertTrue(stops().contains("西湖"));

		// Handing result 3 back must leave the trip running, with stop shown and watch-route still
		// clickable.
		shadowOf(a).receiveResult(route, 3, null);
		idle();
		assertTrue(travel().getIsTraveling());
		assertEquals(View.VISIBLE, a.findViewById(R.id.travelstop).getVisibility());
		assertTrue(a.findViewById(R.id.tripingwatchroute).isClickable());
	}

	@Test
	public void noteInProgressOfferedBack() throws Exception {
		// A stored string under 出行中 holding a tripMapID followed by '@' is what the trip tab finds
		// as a note in progress.
		UTil.SaveStringToFile("出行中", "{\"tripMapID\":\"t1\"}@");
		TravelActivity a = open(30.2420, 120.1490);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您有一篇未发布的游记，是否继续编辑上一次的游记?", shadowOf(offer).getTitle().toString());
		// The negative button continues the note and opens the editor with source 6.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 继续编辑
		idle();
		Intent edit = started(a, EditTripChangeActivity.class);
		assertEquals(6, edit.getIntExtra("source", 0));
	}
}
