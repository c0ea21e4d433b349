/*
 * Shared setup for the photo tests: a content provider that fakes the media store, JPEG pictures
 * written under DCIM, the note editor with one stop opened, and helpers that walk the picker and
 * move results between activities as a device would. editor() sets editor and stop, which row(),
 * grid(), tripMapID() and photos() read. folder() sets fold, look and their intents, which
 * check(), handBack() and pick() read, so those calls must follow it. signedIn() runs before each
 * test so static state left by an earlier test is cleared.
 */
package com.braravik.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.braravik.AppTest;
import com.braravik.application.Myapplication;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.Element;
import com.braravik.entity.Photo;
import com.braravik.omapmobile.R;
import com.braravik.util.UTil;
import com.qiniu.android.storage.UploadManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backend.NoteData;

/** The device's pictures, the note editor with one stop (西湖) opened, and the photo picker it starts. */
public abstract class PhotoTestBase extends AppTest {
	String user;
	EditTripChangeActivity editor;
	/**
	 * Index of the stop named 西湖 in the static stop list.
	 */
	int stop;
	Intent foldIntent, lookIntent;
	ImageFold fold;
	ImageLook look;

	@Before
	public void signedIn() {
		// Clears the helper's static instance so db() builds a new one for this test.
		ReflectionHelpers.setStaticField(DBRawHelper.class, "mInstance", null);
		// A static field keeps its value across tests in the same run, so it is set back to -1.
		EditTripChangeActivity.CurrentPosition = -1;
		user = signIn();
	}

	/** the media store: rows put in with ContentResolver.insert, listed by query */
	public static class Media extends ContentProvider {
		/**
		 * Paths in insertion order; delete removes nothing, so they last as long as the provider.
		 */
		final ArrayList<String> paths = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores projection, selection and order: every path comes back as one DATA row, and
			// an empty store gives a cursor with no rows.
			MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			for (String p : paths) rows.addRow(new Object[]{p});
			return rows;
		}

		public Uri insert(Uri uri, ContentValues values) {
			paths.add(values.getAsString(MediaStore.Images.Media.DATA));
			// The new row's uri ends with the count of rows, e.g. /3 after the third insert.
			return Uri.withAppendedPath(uri, "" + paths.size());
		}

		/**
		 * The other operations change nothing.
		 */
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** the image the backend serves for a posted photo, as the player loads it */
	static byte[] served(JSONObject photo) throws IOException {
		// The URL is ImageUrl, the photoID, a dot, the fileExt and the first ImgStyle_Qiniu entry;
		// a photo the server does not have throws.
		try (InputStream in = new URL(Myapplication.ImageUrl + photo.getString("photoID") + "." + photo.getString("fileExt")
				+ Myapplication.ImgStyle_Qiniu[0]).openStream()) {
			return in.readAllBytes();
		}
	}

	/** JPEG pictures of 60 x 40 under DCIM ("Folder/name.jpg") put into the media store, plus a row whose file is gone */
	static ArrayList<String> pictures(String... names) throws IOException {
		// Registered under the authority "media", which MediaStore's uris use, so the app's
		// inserts and queries reach this provider.
		Robolectric.buildContentProvider(Media.class).create("media");
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		ArrayList<String> paths = new ArrayList<>();
		for (String n : names) {
			File f = new File(dcim, n);
			f.getParentFile().mkdirs();
			jpeg(f, 60, 40);
			paths.add(f.getPath());
			media(f.getPath());
		}
		// Its file is never written, so the store holds one row more than there are files.
		media(new File(dcim, "Gone/lost.jpg").getPath());
		return paths;
	}

	static void media(String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, path);
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	static void jpeg(File f, int w, int h) throws IOException {
		// A black w x h RGB picture written by ImageIO's jpg writer.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** a new note from the publish tab with the stop 西湖 added and its row opened */
	void editor() {
		editor = Robolectric.buildActivity(EditTripChangeActivity.class, new Intent(app(), EditTripChangeActivity.class)).setup().get();
		((View) editor.tv.getParent()).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 2,
				new Intent().putExtra("locinfo", NoteData.place("sight-xihu")));
		// Scans the static list for the stop by name; without one it runs past the end and get()
		// throws.
		for (stop = 0; !"西湖".equals(stop().getName()); stop++);
		row().findViewById(R.id.tripshowimage).performClick();
	}

	Element stop() {
		return EditTripChangeActivity.spotArrayList.get(stop);
	}

	View row() {
		// A fresh view from the adapter, not the one on screen, so each call shows the current
		// data.
		return editor.cutListView.getAdapter().getView(stop, null, editor.cutListView);
	}

	GridView grid() {
		return row().findViewById(R.id.tripgird);
	}

	String tripMapID() {
		return editor.tripMapController.getTripMap().getTripMapID();
	}

	/** ImageFold started with that intent; the user opens the named folder in ImageLook */
	ImageLook folder(Intent i, String name) throws InterruptedException {
		// foldIntent is kept so handBack() can answer the screen that started ImageFold.
		fold = Robolectric.buildActivity(ImageFold.class, copy(foldIntent = i)).setup().get();
		ListView list = fold.findViewById(R.id.imagefolderlist);
		Thread.sleep(310);
		for (int k = 0; k < list.getCount(); k++)
			if (name.equals(list.getItemAtPosition(k))) list.performItemClick(null, k, k);
		lookIntent = shadowOf(fold).getNextStartedActivityForResult().intent;
		return look = Robolectric.buildActivity(ImageLook.class, copy(lookIntent)).setup().get();
	}

	void check(int cell) {
		GridView g = look.findViewById(R.id.imagelook_gird);
		// Taps the check box of that grid cell in ImageLook.
		g.getAdapter().getView(cell, null, g).findViewById(R.id.imagecheck).performClick();
	}

	/** ImageLook's answer goes to ImageFold, ImageFold's to the screen that started it; gives the photos handed back */
	@SuppressWarnings("unchecked")
	ArrayList<Photo> handBack(Activity from) {
		shadowOf(fold).receiveResult(lookIntent, shadowOf(look).getResultCode(), copy(shadowOf(look).getResultIntent()));
		// ImageFold must finish on ImageLook's answer.
		assertTrue(fold.isFinishing());
		if (from != null) shadowOf(from).receiveResult(foldIntent, shadowOf(fold).getResultCode(), copy(shadowOf(fold).getResultIntent()));
		// Read from ImageFold's result whether or not from was given.
		return (ArrayList<Photo>) shadowOf(fold).getResultIntent().getSerializableExtra("photolist");
	}

	/** `from` has started ImageFold for a result: the first n pictures of the folder are checked and handed back */
	ArrayList<Photo> pick(Activity from, String folder, int n) throws InterruptedException {
		// The caller's own click must already have queued the ImageFold start.
		folder(shadowOf(from).getNextStartedActivityForResult().intent, folder);
		for (int k = 0; k < n; k++) check(k);
		tap(look.findViewById(R.id.setok));
		return handBack(from);
	}

	/** the intent as another activity gets it on a device: written to a parcel and read back */
	static Intent copy(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// Rewinds before reading; the parcel is recycled after, and the returned intent holds new
		// objects, not the caller's.
		p.setDataPosition(0);
		Intent c = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return c;
	}

	/** a tap on a view bound by xUtils 3, which drops a click that comes within 300 ms of the one before */
	static void tap(View v) throws InterruptedException {
		Thread.sleep(310);
		v.performClick();
	}

	static String token(long seconds) throws Exception {
		JSONObject policy = new JSONObject();
		// The deadline is in epoch seconds; a negative argument such as -60 gives one already
		// past.
		policy.put("deadline", System.currentTimeMillis() / 1000 + seconds);
		return UTil.getUploadtoken(policy);
	}

	/** the picture stored in the cloud as id.jpg, as a photo of a posted note */
	static Photo uploaded(String id, String path) throws Exception {
		// The completion handler does nothing; idling the main looper lets the upload's callbacks
		// run before the photo is returned.
		new UploadManager().put(new File(path), id + ".jpg", token(60), (k, info, body) -> {}, null);
		shadowOf(Looper.getMainLooper()).idle();
		Photo p = new Photo();
		p.setPhotoID(id);
		p.setFileExt("jpg");
		return p;
	}

	static Photo local(String path) {
		Photo p = new Photo();
		// Only the file path is set, so the photo has no id.
		p.setFileaddress(path);
		return p;
	}

	/** the stop's photo button, and ImageFold hands back these photos */
	void photos(Photo... list) {
		row().findViewById(R.id.tripphoto).performClick();
		// Result code 1 with a mutable ArrayList, since List.of is immutable.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("photolist", new ArrayList<>(List.of(list))));
	}

	static DBRawHelper db() {
		return DBRawHelper.getInstance(app());
	}
}
