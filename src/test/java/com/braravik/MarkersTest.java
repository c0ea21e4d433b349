/*
 * Drives TravelActivity's map at a fixed spot on the Bund. It checks which sight and hotel markers
 * appear, their icon colours, the info window with its page and route-guide buttons, and the place
 * search that recentres the map. Markers are found by reading the map's private "markers" list
 * through field and matching the first name of each marker's LocInfo. Taps are turned into screen
 * pixels through the projection, so the map's own hit test picks the marker. The last two tests
 * build the map adapters directly, with no activity.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.braravik.activity.SightDetailActivity;
import com.braravik.activity.TravelActivity;
import com.braravik.activity.TripingSeachActivity;
import com.braravik.entity.KeyPoint;
import com.braravik.entity.Loc;
import com.braravik.entity.LocInfo;
import com.braravik.inter.ITCMapUtil;
import com.braravik.inter.TCMarker;
import com.braravik.mapadapter.AMapUtilAdapter;
import com.braravik.mapadapter.AmapViewAdapter;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.NoteData;

/** The sights and hotels in view on the trip map, their pages, the route guide, and place search. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkersTest extends TripBase {
	static final double LAT = 31.2404, LNG = 121.4880; // on the Bund, between 外滩 and 和平饭店

	/**
	 * Returns the first marker whose object is a LocInfo with that first name, or null when none
	 * is in view. Markers holding other objects are skipped.
	 */
	static Marker marker(TravelActivity a, String name) {
		for (Marker m : MarkersTest.<List<Marker>>field(map(a), "markers"))
			if (m.getObject() instanceof LocInfo && ((LocInfo) m.getObject()).getNameList().get(0).getName().equals(name)) return m;
		return null;
	}

	/** The middle of the marker's 32 dp type image. */
	static int iconColour(Marker m) {
		// Reads the marker's private icon and its bitmap. x is the bitmap's centre and y is 16,
		// half of the 32-pixel height.
		Bitmap b = field(field(m, "icon"), "bitmap");
		return b.getPixel(b.getWidth() / 2, 16);
	}

	static void tap(TravelActivity a, Marker m) {
		// The marker's position becomes screen pixels, and one ACTION_UP there is the tap. idle
		// then runs the queued main-thread work, so the info window exists before the caller looks
		// for it.
		Point p = map(a).getProjection().toScreenLocation(m.getPosition());
		mapView(a).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		idle();
	}

	@Test
	public void markersInViewAndGuide() throws Exception {
		TravelActivity a = open(LAT, LNG);
		// Markers load asynchronously after the map settles, so the test waits for both before
		// checking anything.
		waitFor(() -> marker(a, "外滩") != null && marker(a, "和平饭店") != null);
		assertNull(marker(a, "东方明珠")); // 1 km away, out of view
		// The expected values are the full ARGB of the centre pixel.
		assertEquals(0xFF4E342E, iconColour(marker(a, "外滩"))); // sight_block
		assertEquals(0xFF1565C0, iconColour(marker(a, "和平饭店"))); // service_hotel

		tap(a, marker(a, "外滩"));
		assertEquals("外滩", ((TextView) mapView(a).findViewById(R.id.infowindowtitle)).getText().toString());
		click(mapView(a).findViewById(R.id.infoback));
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(SightDetailActivity.class.getName(), page.getComponent().getClassName());
		// The sightID extra comes from the tapped marker's LocInfo.
		assertEquals("sight-waitan", page.getStringExtra("sightID"));

		click(mapView(a).findViewById(R.id.infowindowguide));
		Intent guide = shadowOf(a).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", guide.getPackage());
		// slat and slon are the map's start point; 121.4880 prints as 121.488. The destination
		// below is the sight's own position and name.
		assertTrue(guide.getDataString().startsWith("androidamap://route?sourceApplication=com.braravik.omapmobile&slat=31.2404&slon=121.488&"));
		assertTrue(guide.getDataString().contains("&dlat=31.24&dlon=121.49&dname=外滩&"));
		assertNull(mapView(a).findViewById(R.id.infowindowguide)); // the window closes

		// checkActivities(true) makes Robolectric refuse intents that no installed activity
		// resolves, so the guide cannot start and the app shows its toast.
		shadowOf((Application) app()).checkActivities(true); // no navigation app installed
		tap(a, marker(a, "外滩"));
		click(mapView(a).findViewById(R.id.infowindowguide));
		assertEquals("请安装导航插件！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void placeSearch() throws Exception {
		TravelActivity a = open(LAT, LNG);
		// tripingmood opens the place search for a result and passes the map centre as "lat,lon".
		click(a.findViewById(R.id.tripingmood));
		Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("31.2404,121.488", search.getStringExtra("latlon"));

		TripingSeachActivity s = Robolectric.buildActivity(TripingSeachActivity.class, search).setup().get();
		ListView list = s.findViewById(R.id.tripsearchlist);
		// Before any text is typed, the list shows places near latlon.
		waitFor(() -> list.getAdapter().getCount() > 0); // places near the map's centre
		assertEquals("上海", ((LocInfo) list.getAdapter().getItem(0)).getNameList().get(0).getName());
		((EditText) s.findViewById(R.id.tukutitle_search)).setText("西湖");
		click(s.findViewById(R.id.searchsetok));
		waitFor(() -> ((LocInfo) list.getAdapter().getItem(0)).getNameList().get(0).getName().equals("西湖"));
		// The wait puts more than 300 ms between the search click and the item click, so the item
		// click is not dropped.
		Thread.sleep(310);
		assertTrue(list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
		assertTrue(s.isFinishing());
		// Result code 1 carries the chosen Loc.
		assertEquals(1, shadowOf(s).getResultCode());
		Loc loc = (Loc) shadowOf(s).getResultIntent().getSerializableExtra("loc");
		assertEquals(30.2428, loc.getLat(), 1e-9);

		// Returning the result to the trip map moves its camera to the chosen place. The markers
		// then follow the new view: 西湖 appears and 外滩, far away, is gone.
		shadowOf(a).receiveResult(search, 1, shadowOf(s).getResultIntent());
		idle();
		assertEquals(30.2428, map(a).getCameraPosition().target.latitude, 1e-9);
		assertEquals(120.15, map(a).getCameraPosition().target.longitude, 1e-9);
		waitFor(() -> marker(a, "西湖") != null);
		assertNull(marker(a, "外滩"));
	}

	/** a sight's window on a map whose user marker is not there yet (no fix so far) */
	@Test
	public void sightWindowBeforeTheUserMarker() {
		// The map adapter is built into a bare layout. Its info window adapter is installed after
		// onCreate and before any marker is shown.
		LinearLayout line = new LinearLayout(app());
		AmapViewAdapter m = new AmapViewAdapter();
		m.createMap(line, null, app());
		m.onCreate(null);
		m.changeInfowindowAdapter();
		// This Loc also takes longitude first.
		KeyPoint k = new KeyPoint(new Loc(LNG, LAT), new Date(), 0f);
		k.setType("SIGHT");
		TCMarker t = m.addCustomMarker(k);
		// NoteData.place supplies the sight's LocInfo, and the window's title comes from its first
		// name.
		t.setObject(NoteData.place("sight-waitan"));
		t.showInfoWindow();
		assertEquals("外滩", ((TextView) line.findViewById(R.id.infowindowtitle)).getText().toString());
	}

	/** AddLocationActivity's map search: a search started before the last one was answered is answered once, with its places */
	@Test
	public void newSearchBeforeTheLastWasAnswered() {
		// Each answer is copied, so later changes to the adapter's list cannot alter what was
		// recorded.
		List<ArrayList<LocInfo>> answers = new ArrayList<>();
		AMapUtilAdapter u = new AMapUtilAdapter(app());
		u.setOnTCSearched(new ITCMapUtil.OnTCSearched() {
			public void successOfSearch(ArrayList<LocInfo> found) {
				answers.add(new ArrayList<>(found));
			}

			public void failOfSearch(int reason) {
				fail("code " + reason);
			}
		});
		// Both searches are issued before idle lets any answer run. Exactly one answer, for 西湖,
		// must come, and failOfSearch fails the test.
		u.searchSpotsByName("外滩", 0, 20);
		u.searchSpotsByName("西湖", 0, 20);
		idle();
		assertEquals(1, answers.size());
		assertEquals("西湖", answers.get(0).get(0).getNameList().get(0).getName());
	}
}
