/*
 * Exercises trip recording under Robolectric. TripBase's fixes move the shadow LocationManager,
 * and GPSLocationService turns them into key points held by PositionController. Timer ticks on the
 * trip tab, given by hand, refresh the distance and time and save key points, which are then read
 * back from the backend over HTTP. Other tests send commands straight to the location service to
 * check filtering and the no-trip states, and check that the alarm and camera receivers are let
 * go. They also cover a zone outside GMT+08:00, a slow user icon, the GPS-off prompt and the small
 * trip screens, all starting from TripBase's fresh singletons and signed-in user.
 */
package com.braravik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.braravik.activity.TimeImageActivity;
import com.braravik.activity.TravelActivity;
import com.braravik.activity.TripingEditPhotoActivity;
import com.braravik.activity.TripingHelpActivity;
import com.braravik.activity.TripingMoodActivity;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.KeyPoint;
import com.braravik.mapadapter.AmapViewAdapter;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.braravik.util.TimerUtil;
import com.braravik.util.UTil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Recording a trip on the trip tab, the location service's key points, camera photos, the other trip screens. */
public class TravelTest extends TripBase {
	/**
	 * The start point, from which walks go north in steps of 0.0005°.
	 */
	static final double LAT = 31.2400, LNG = 121.4888;

	/**
	 * Rounds latitudes to five decimals so float noise cannot break list equality, e.g.
	 * 31.24050000001 becomes 3124050 / 1e5 = 31.2405.
	 */
	static List<Double> lats() {
		List<Double> l = new ArrayList<>();
		for (KeyPoint k : positions().getKeyPointList()) l.add(Math.round(k.getPosition().getLat() * 1e5) / 1e5);
		return l;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Hands the command to GPSLocationService through UTil and runs the main looper, so it is
	 * handled before the next fix.
	 */
	static void command(String cmd) {
		UTil.sendMessageToService(app(), cmd, GPSLocationService.ACTION);
		idle();
	}

	@Test
	public void recordTrip() throws Exception {
		TravelActivity a = open(LAT, LNG);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tripingstartLine).getVisibility());
		// Start needs the server's consent, so the wait for the stop button is the sign that
		// recording began.
		click(a.findViewById(R.id.tripingstartLine));
		waitFor(() -> a.findViewById(R.id.travelstop).getVisibility() == View.VISIBLE);
		assertTrue(travel().getIsTraveling());
		assertEquals("START", positions().getFirstKeyPoint().getType());
		// Moving the start back 125 minutes is what makes the ticks below show 00d 02h 05min.
		travel().setTravelTime(new Date(System.currentTimeMillis() - 125 * 60000)); // as if started 2 h 5 min ago

		// each fix is confirmed by the next one heading the same way
		walk(LAT, LNG, 1, 5);
		// Fixes 1 to 5 run from 31.2405 to 31.2425, but the last key point is 31.242, because
		// 31.2425 still waits for a fix that confirms it.
		assertEquals(List.of(31.24, 31.2405, 31.241, 31.2415, 31.242), lats());
		tick(a, 3);
		// Four steps of 0.0005° latitude at about 55.6 m each add up to about 222 m, shown as 0.22
		// km.
		assertEquals("0.22  km", text(a, R.id.tx_road));
		assertEquals("00d 02h 05min", text(a, R.id.tx_time));
		// The drawn route has one point per key point so far.
		assertEquals(5, ((AmapViewAdapter) field(a, "tcmapView")).polyline.getPoints().size());
		// The trip map id stays empty until a save has got one from the server.
		waitFor(() -> !travel().getTripMapId().equals(""));
		String trip = travel().getTripMapId();
		assertEquals(5, server("tripMapAction!getKeyPointList?tripMapID=" + trip).getJSONArray("keyPointList").size());

		// While paused, fixes 6 to 8 add no key point.
		click(a.findViewById(R.id.travelpause));
		walk(LAT, LNG, 6, 8);
		assertEquals(5, lats().size());
		click(a.findViewById(R.id.travelpause));
		// On resuming, the pending 31.2425 is kept, 31.244 from fix 8 is where the user stood when
		// resuming, 31.2445 is the walk on, and 31.245 still waits.
		walk(LAT, LNG, 9, 10);
		// the last fix before the pause, the place of resuming, the walk on
		assertEquals(List.of(31.2425, 31.244, 31.2445), lats().subList(5, 8));
		tick(a, 3);
		// Waits until the trip's saved key point id reaches the newest one, so the backend holds
		// all eight.
		int last = positions().getLastKeyPoint().getId();
		waitFor(() -> travel().getKeyPointId() == last);
		assertEquals(trip, travel().getTripMapId());
		assertEquals(8, server("tripMapAction!getKeyPointList?tripMapID=" + trip).getJSONArray("keyPointList").size());

		click(a.findViewById(R.id.travelstop));
		// The negative button ends the trip and opens TimeImageActivity for a result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 结束旅程
		idle();
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(TimeImageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isEndTravel", false));
		assertEquals(last, next.getIntExtra("keypointID", -1));
		// middleTime must not come after LastTime, since they are the bounds TimeImageTest passes
		// by hand.
		assertTrue(next.getLongExtra("middleTime", -1) <= next.getLongExtra("LastTime", -2));

		// the note editor took over: the trip is over, ready for the next one
		shadowOf(a).receiveResult(next, 2, new Intent().putExtra("isEndTravel", true));
		idle();
		assertFalse(travel().getIsTraveling());
		assertTrue(lats().isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tripingstartLine).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.travelstop).getVisibility());
		// the route taken off the map, and once more with none left
		AmapViewAdapter m = field(a, "tcmapView");
		m.delPolyline();
		// A second delPolyline, with no line left, must not throw.
		m.delPolyline();
		assertNull(m.polyline);
	}

	@Test
	public void keyPointsFromFixes() throws Exception {
		travel().setStatus(true); // a trip under way, as the start button leaves it
		// iniTravelRecord makes the service record key points from the fixes that follow.
		command("iniTravelRecord");
		// The offsets become latitudes from 31.24 to 31.2411, and the last one stays pending until
		// a later fix confirms it.
		for (double d : new double[] { 0, 0.0005, 0.00055, 0.0006, 0.0011 }) fix(LAT + d, LNG);
		// 31.24055 is 5.5 m from the last key point: left out; 31.2406 is 11 m from it
		assertEquals(List.of(31.24, 31.2405, 31.2406), lats());
		assertEquals("0.06", positions().getTravelMileage());
		// a fix that jumps back is not taken; the one before it is, once the walk goes on
		fix(LAT + 0.0001, LNG);
		// 31.2401 lies 0.001° back from 31.2411 and is dropped, while 31.2416 heads on north, so
		// 31.2411 is kept as the fourth point and the mileage rises.
		fix(LAT + 0.0016, LNG);
		assertEquals(List.of(31.24, 31.2405, 31.2406, 31.2411), lats());
		assertEquals("0.12", positions().getTravelMileage());

		command("Before_travel"); // the trip ended: fixes still come, none is recorded
		walk(LAT + 0.002, LNG, 0, 2);
		// resumeLocation with the trip status false still records nothing, so the count stays at
		// four.
		command("resumeLocation");
		travel().setStatus(false);
		walk(LAT + 0.004, LNG, 0, 2);
		assertEquals(4, lats().size());

		command("iniTravelBefore"); // a trip screen waits for the first fix
		fix(LAT, LNG);
		// The service tells the waiting screen with the GPSLocation_RECEIVER broadcast, whose
		// location extra is true.
		Intent told = shadowOf((Application) app()).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.GPSLocation_RECEIVER".equals(i.getAction())).findFirst().get();
		assertTrue(told.getBooleanExtra("location", false));
	}

	/** receivers registered for the action */
	static long receivers(String action) {
		// Counts every receiver registered on the Application whose filter contains the action,
		// whichever component registered it.
		return shadowOf((Application) app()).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count();
	}

	/** the location service, stopped, no longer takes its alarm's broadcasts */
	@Test
	public void stoppedLocationServiceLetsGoOfItsAlarm() {
		// Comparing before and after, rather than expecting zero, leaves out the service that
		// TripBase.fresh created and never destroys.
		long before = receivers("LOCATION");
		Robolectric.buildService(GPSLocationService.class).create().destroy();
		assertEquals(before, receivers("LOCATION"));
	}

	@Test
	public void keyPointsAndMileageInAnotherZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // a device outside GMT+08:00
		try {
			TravelActivity a = startTrip(LAT, LNG);
			fix(LAT + 0.000005, LNG); // half a metre on: no key point
			// Pausing and resuming then records where the user stands, and 31.240005 rounds to
			// 31.24001.
			click(a.findViewById(R.id.tripingwatchroute)); // the route is watched from where the user stands
			click(a.findViewById(R.id.travelpause));
			click(a.findViewById(R.id.travelpause));
			assertEquals(List.of(31.24, 31.24001), lats());
			// Half a metre shows as 0.00 km.
			assertEquals("0.00  km", text(a, R.id.tx_road));
		} finally {
			// The default zone is restored even on failure, so later tests run in the original
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void cameraPhotosDuringTrip() throws Exception {
		TravelActivity a = startTrip(LAT, LNG);
		walk(LAT, LNG, 1, 3);
		click(a.findViewById(R.id.travelpause));
		click(a.findViewById(R.id.travelpause));
		// Modified a second in the future, later than every key point so far.
		File f = photo("IMG_0001.jpg", System.currentTimeMillis() + 1000);
		// The URI comes from Media's list, so the app's lookup of this picture goes to TripBase's
		// provider.
		app().sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE").setDataAndType(uri(f), "image/jpeg"));
		idle();
		// The trip tab has registered exactly one NEW_PICTURE receiver.
		assertEquals(1, receivers("android.hardware.action.NEW_PICTURE"));
		// The recorded photo keeps the file's path and modification time.
		DbPhoto recorded = DBRawHelper.getInstance(app()).getRecordPhotoToDbPhoto();
		assertEquals(f.getPath(), recorded.getFilePath());
		assertEquals(f.lastModified(), recorded.getTime());

		// the next save counts the photo at the key point it was taken after
		tick(a, 3);
		waitFor(() -> !travel().getTripMapId().equals(""));
		JSONArray saved = server("tripMapAction!getKeyPointList?tripMapID=" + travel().getTripMapId()).getJSONArray("keyPointList");
		// The photo, taken after every key point, is counted on the last saved one, and the first
		// key point counts none.
		assertEquals(1, saved.getJSONObject(saved.size() - 1).getIntValue("num"));
		assertEquals(0, saved.getJSONObject(0).getIntValue("num"));
		// the trip tab closed: the camera is no longer listened to
		ReflectionHelpers.callInstanceMethod(a, "onDestroy");
		assertEquals(0, receivers("android.hardware.action.NEW_PICTURE"));
	}

	@Test
	public void fixBeforeTheUserIconHasLoaded() throws Exception {
		travel().setStatus(true); // a trip under way
		command("iniTravelBefore"); // the location service tells of the next fix
		// The icon URL points at the backend, and ImageLoader is paused so the icon cannot load
		// while the tab opens and gets its first fix.
		app().getSharedPreferences("config", 0).edit().putString("usericon", System.getProperty("braravik.server") + "/res/icon").commit();
		ImageLoader.getInstance().pause();
		TravelActivity a;
		try {
			a = open(LAT, LNG);
		} finally {
			ImageLoader.getInstance().resume();
		}
		// The marker appears once loading resumes, and the trip is still shown as under way.
		waitFor(() -> field(a, "usersCurrentMarker") != null);
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.travelstop).getVisibility());
	}

	@Test
	public void gpsOffPromptAndFollowMe() throws Exception {
		// GPS is off before the tab is built, so its setup shows the prompt.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		TravelActivity a = Robolectric.buildActivity(TravelActivity.class).setup().get();
		((TimerUtil) field(a, "UIUpdateTimer")).StopTimer();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有打开GPS定位设备，要打开吗？", shadowOf(prompt).getTitle().toString());
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 是
		idle();
		// The negative button is yes and opens the location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		fix(LAT, LNG);
		map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT + 0.01, LNG + 0.01), 16)); // the user pans away
		idle();
		// The location button brings the camera back to the last fix at LAT and LNG.
		click(a.findViewById(R.id.tripinglocation));
		idle();
		assertEquals(new LatLng(LAT, LNG).latitude, map(a).getCameraPosition().target.latitude, 1e-9);
		assertEquals(LNG, map(a).getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void tripScreens() throws Exception {
		// Help submits and finishes with a result intent, while mood and photo editing finish from
		// their back buttons.
		TripingHelpActivity help = Robolectric.buildActivity(TripingHelpActivity.class).setup().get();
		assertEquals("旅行求助", text(help, R.id.tukutitle));
		click(help.findViewById(R.id.tuku_sumbit));
		assertTrue(help.isFinishing());
		assertNotNull(shadowOf(help).getResultIntent());
		TripingMoodActivity mood = Robolectric.buildActivity(TripingMoodActivity.class).setup().get();
		assertEquals("编辑心情", text(mood, R.id.tukutitle));
		click(mood.findViewById(R.id.line_back));
		assertTrue(mood.isFinishing());
		TripingEditPhotoActivity photo = Robolectric.buildActivity(TripingEditPhotoActivity.class).setup().get();
		assertEquals("编辑照片", text(photo, R.id.tukutitle));
		click(photo.findViewById(R.id.line_back));
		assertTrue(photo.isFinishing());
	}
}
