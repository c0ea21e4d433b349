/*
 * Base class for the trip tests. Before each test it signs in and clears the static singletons of
 * the database helper, TravelController, PositionController and the service's current position. It
 * then installs Media as the gallery provider, grants location and creates GPSLocationService. Its
 * helpers deliver GPS fixes after moving the main looper's clock, walk north in steps, open the
 * trip tab with its timer stopped so tick gives the ticks, and find screens an activity started.
 * Photos are written with set modification times and listed through Media, whose static list is
 * shared across the tests and cleared in fresh.
 */
package com.braravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.braravik.activity.TravelActivity;
import com.braravik.controll.PositionController;
import com.braravik.controll.TravelController;
import com.braravik.db.DBRawHelper;
import com.braravik.omapmobile.R;
import com.braravik.service.GPSLocationService;
import com.braravik.util.TimerUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A signed-in user with the location service running, GPS fixes and camera photos for the trip screens. */
abstract class TripBase extends AppTest {
	@Before
	public void fresh() {
		signIn();
		// The app's singletons outlive a test's Application: start them again for this user
		ReflectionHelpers.setStaticField(DBRawHelper.class, "mInstance", null);
		// Cleared so that the next getInstance builds them for the current Application and user.
		TravelController.instance = null;
		PositionController.instance = null;
		GPSLocationService.currentPosition = null;
		Media.files.clear();
		// Registered under the authority "media", the one MediaStore URIs use, so the app's image
		// queries reach Media.
		Robolectric.buildContentProvider(Media.class).create("media");
		shadowOf((Application) app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The service is created after the permission is granted, so it can register for location
		// updates.
		Robolectric.buildService(GPSLocationService.class).create();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a view; xUtils drops a click or item click within 300 ms of the last one, as a user's double tap. */
	static void click(View v) throws InterruptedException {
		// 310 ms is just past the 300 ms window, so a click right after another still counts, and
		// performClick returns true only if a listener ran.
		Thread.sleep(310);
		assertTrue(v.performClick());
		idle();
	}

	static TravelController travel() {
		return TravelController.getInstance(app());
	}

	static PositionController positions() {
		return PositionController.getInstance(app());
	}

	/** A GPS fix some seconds after the last one (the location client asks for one every 5 s). */
	static void fix(double lat, double lng) {
		// Moving the looper clock 6 s first lets the 5 s request interval pass and runs whatever
		// became due, so each fix arrives after the next request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Accuracy 5 m and the current wall-clock and elapsed times are set on every fix.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** Walks north in steps of 0.0005° (about 55 m), fixes from..to. */
	static void walk(double lat, double lng, int from, int to) {
		// from and to are both inclusive, so walk(lat, lng, 1, 5) gives five fixes from lat +
		// 0.0005 to lat + 0.0025.
		for (int i = from; i <= to; i++) fix(lat + i * 0.0005, lng);
	}

	/** The trip tab at a first fix, its 15 s timer stopped so that a test gives the ticks itself. */
	static TravelActivity open(double lat, double lng) {
		TravelActivity a = Robolectric.buildActivity(TravelActivity.class).setup().get();
		((TimerUtil) ReflectionHelpers.getField(a, "UIUpdateTimer")).StopTimer();
		// Runs what setup posted before the first fix is given.
		idle();
		fix(lat, lng);
		return a;
	}

	/** Start pressed and allowed by the server: the trip is recording. */
	static TravelActivity startTrip(double lat, double lng) throws Exception {
		TravelActivity a = open(lat, lng);
		click(a.findViewById(R.id.tripingstartLine));
		waitFor(() -> a.findViewById(R.id.travelstop).getVisibility() == View.VISIBLE);
		return a;
	}

	static void tick(TravelActivity a, int n) {
		for (int i = 0; i < n; i++) {
			// Calls the activity's timer handler directly and then runs the main looper, in place
			// of the stopped 15 s timer.
			a.OnTimeOut();
			idle();
		}
	}

	/** The next screen of that class the activity started (screens it started before are passed over). */
	static Intent started(Activity a, Class<?> c) throws InterruptedException {
		// A one-element array lets the lambda hand back the intent, and intents of other classes
		// are taken off the queue and lost while searching.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Drains started activities one by one, skipping an intent without a component such as
			// an action-only one.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	static TextureMapView mapView(TravelActivity a) {
		return (TextureMapView) a.findViewById(R.id.map);
	}

	static AMap map(TravelActivity a) {
		return mapView(a).getMap();
	}

	/** What the backend answers to a GET of path: its returnInfo. */
	static JSONObject server(String path) throws IOException {
		// The base address comes from the braravik.server property, and returnInfo is itself a
		// JSON string, hence the two parses.
		try (InputStream in = new URL(System.getProperty("braravik.server") + "/" + path).openStream()) {
			return JSON.parseObject(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("returnInfo"));
		}
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	/** A photo file in the gallery, modified at time. */
	static File photo(String name, long time) throws IOException {
		File f = new File(app().getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		}
		// setLastModified may fail or round the time, so the assertion makes sure the exact time
		// stuck, since day grouping and key-point counting depend on it.
		f.setLastModified(time);
		assertEquals(time, f.lastModified());
		// The order of adding is kept, and a photo's index here is its id in uri and in
		// Media.query.
		Media.files.add(f);
		return f;
	}

	static Uri uri(File photo) {
		// The id appended is the file's index in Media.files, and -1 if it was never added.
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Media.files.indexOf(photo));
	}

	/** The gallery (MediaStore images): the files given, ordered by time when asked, one by its id. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the helpers and the provider instance share one list, which fresh clears.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			List<File> l = new ArrayList<>(files);
			// Any non-null sort order sorts ascending by modification time, and otherwise files
			// come back in the order added.
			if (sortOrder != null) l.sort(Comparator.comparingLong(File::lastModified));
			// Any other URI is read as a single item whose trailing id indexes files in the order
			// added, so the sort above does not apply.
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) l = List.of(files.get((int) ContentUris.parseId(uri)));
			// Only the DATA column, the file path, is returned, whatever projection is asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (File f : l) c.addRow(new Object[] { f.getPath() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
