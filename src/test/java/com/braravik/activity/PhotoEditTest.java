/*
 * Drives the screens that edit one stop's photos in a Robolectric run: the viewer started from the
 * editor's grid, the grid's own delete, the player's photo list and its note editor. Helpers from
 * PhotoTestBase open the note editor and hand photos to the stop. watch() clicks a grid cell,
 * takes the start that click queued and builds the viewer from a parcelled copy of that intent.
 * back() then replays the viewer's answer into the editor. watchIntent is the state these two
 * share, so back() must follow the watch() of the same viewer; results are read from the static
 * stop list, the local database and the test backend.
 */
package com.braravik.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.application.Myapplication;
import com.braravik.entity.Loc;
import com.braravik.entity.Photo;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.RefExtend;
import com.braravik.omapmobile.R;
import com.braravik.service.UploadPhotoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.TestTrips;

/** A stop's photos: the viewer (note, delete, cover, rotate, crop), the grid's delete, and the photo list of the player. */
public class PhotoEditTest extends PhotoTestBase {
	/**
	 * Set by watch() and used by back() as the request the editor answers; a second watch()
	 * overwrites it.
	 */
	Intent watchIntent;

	/** the grid's photo i opens the viewer */
	WatchImageActivity watch(int i) {
		GridView g = grid();
		g.getAdapter().getView(i, null, g).findViewById(R.id.tripimage).performClick();
		// getNextStartedActivityForResult removes the start it returns, so this is the one queued
		// by the click just made.
		watchIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		// Built from copy() so the viewer reads its extras after a parcel round trip, not the
		// editor's own objects.
		return Robolectric.buildActivity(WatchImageActivity.class, copy(watchIntent)).setup().get();
	}

	/**
	 * Clicks the neutral button of the latest alert, the button these tests' confirm dialogs
	 * answer with, then idles the main looper so work the click posts has run before the next
	 * assertion.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws if the id is not found or the view is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** writes the note of the photo shown; gives the text the note dialog opened with */
	static String note(WatchImageActivity w, String note) throws InterruptedException {
		// The latest alert after the tap is the note dialog; its field and OK button are found in
		// it by id.
		tap(w.findViewById(R.id.watchtext));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = d.findViewById(R.id.photonote);
		// Read before setText, so the result is what the dialog opened with, e.g. "" for a photo
		// with no note yet.
		String before = field.getText().toString();
		field.setText(note);
		d.findViewById(R.id.photook).performClick();
		return before;
	}

	/** the viewer goes back to the editor with its result */
	void back(WatchImageActivity w) {
		// onBackPressed sets the viewer's result; it is then passed to the editor with result code
		// 4, the code the viewer sets when it submits, instead of the viewer's own code.
		w.onBackPressed();
		shadowOf(editor).receiveResult(watchIntent, 4, copy(shadowOf(w).getResultIntent()));
	}

	@Test
	public void viewerWritesNotesSetsTheShownPhotoAsCoverAndDeletes() throws Exception {
		// Three photos: an uploaded copy of a.jpg, a local a.jpg and a local b.jpg; opened at
		// index 1 the counter reads "2/3".
		List<String> pics = pictures("Camera/a.jpg", "Camera/b.jpg");
		editor();
		photos(uploaded("up" + user, pics.get(0)), local(pics.get(0)), local(pics.get(1)));
		WatchImageActivity w = watch(1);
		assertEquals("2/3", text(w, R.id.watchnum));
		note(w, "断桥");
		assertEquals("断桥", text(w, R.id.watchtext));
		ViewPager pager = w.findViewById(R.id.imagewatch);
		// Paging to the third photo and writing its note shows each photo keeps its own note: the
		// dialog opens empty.
		pager.setCurrentItem(2);
		assertEquals("", note(w, "雷峰塔"));
		pager.setCurrentItem(0);
		// Index 0 is the uploaded photo, so once the editor has the result the cover id is its
		// photo id.
		tap(w.findViewById(R.id.setbackimage));
		confirm();
		// back() runs only once the latest dialog is no longer showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		back(w);
		assertEquals("up" + user, EditTripChangeActivity.topicInfo.getExtend().getPhotoID());
		// the shown photo made the cover, then another deleted in the same visit: the cover stays the chosen one
		w = watch(1);
		// Index 1 is local a.jpg with note 断桥; it is made the cover before the third photo is
		// deleted.
		tap(w.findViewById(R.id.setbackimage));
		confirm();
		((ViewPager) w.findViewById(R.id.imagewatch)).setCurrentItem(2);
		tap(w.findViewById(R.id.deleteimage));
		confirm();
		// Deleting the last of three leaves 2 and the pager on the photo before it, whose note is
		// still shown.
		assertEquals("2/2", text(w, R.id.watchnum));
		assertEquals("断桥", text(w, R.id.watchtext));
		note(w, "湖心");
		back(w);
		// The stop keeps the uploaded photo and local a.jpg; b.jpg, the deleted one, is gone and
		// a.jpg carries the note written last.
		List<Photo> left = stop().getPhotoList();
		assertEquals(2, left.size());
		assertEquals(pics.get(0), left.get(1).getFileaddress());
		assertEquals("湖心", left.get(1).getNote());
		// A local photo's cover id is its file path.
		assertEquals(pics.get(0), EditTripChangeActivity.topicInfo.getExtend().getPhotoID());
	}

	@Test
	public void rotatedAndCroppedPhotosAreQueuedAsNewPhotos() throws Exception {
		// b.2.jpg has a dot inside its name; after the crop the file under myAppPath keeps the
		// full name.
		List<String> pics = pictures("Camera/a.jpg", "Camera/b.2.jpg");
		editor();
		photos(local(pics.get(0)), local(pics.get(1)));
		WatchImageActivity w = watch(0);
		// Waits for the viewer's image view to have a drawable before rotating.
		waitFor(() -> w.touchImageView != null && w.touchImageView.getDrawable() != null);
		tap(w.findViewById(R.id.rotate));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// Rotate writes a.jpg under myAppPath; decoding only its bounds shows 60 x 40 became 40 x
		// 60.
		byte[] rotated = Files.readAllBytes(new File(Myapplication.myAppPath + "a.jpg").toPath());
		BitmapFactory.decodeByteArray(rotated, 0, rotated.length, size);
		assertEquals("40x60", size.outWidth + "x" + size.outHeight);
		((ViewPager) w.findViewById(R.id.imagewatch)).setCurrentItem(1);
		waitFor(() -> w.touchImageView.getDrawable() != null);
		// Tailor starts the crop action, with aspectY asserted as 8.
		tap(w.findViewById(R.id.tailor));
		Intent crop = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(8, crop.getIntExtra("aspectY", 0));
		// No crop screen runs: the test writes a 30 x 48 JPEG at the path of the intent's output
		// uri and answers RESULT_OK with an empty intent.
		jpeg(new File(((Uri) crop.getParcelableExtra("output")).getPath()), 30, 48);
		shadowOf(w).receiveResult(crop, Activity.RESULT_OK, new Intent());
		tap(w.findViewById(R.id.sumbit));
		waitFor(w::isFinishing);
		// Submit finishes the viewer with result code 4.
		assertEquals(4, shadowOf(w).getResultCode());
		assertEquals(Myapplication.myAppPath + "b.2.jpg", stop().getPhotoList().get(1).getFileaddress());
		// The first count for this trip map reaches 2, one per changed photo, and the queue holds
		// two jpg rows with photoType 1 and state 0.
		waitFor(() -> db().getTripMapPhotos(tripMapID())[0] == 2);
		try (Cursor c = db().query("select filePath from tc_uploadPhoto where photoType=1 and state=0 and ext='jpg'", null)) {
			assertEquals(2, c.getCount());
		}
	}

	@Test
	public void gridDeletesAnUploadedPhotoFromTheCloud() throws Exception {
		List<String> pics = pictures("Camera/a.jpg");
		editor();
		photos(uploaded("up" + user, pics.get(0)), local(pics.get(0)));
		// The stored object is under the braravik.storage property, or braravik-storage in the
		// temp dir, named by the id and .jpg.
		File stored = new File(System.getProperty("braravik.storage", System.getProperty("java.io.tmpdir") + "/braravik-storage"), "up" + user + ".jpg");
		assertTrue(stored.exists());
		GridView g = grid();
		// The long click puts the grid in delete mode; the cell is fetched again from the adapter
		// so its delete button shows as visible.
		g.getAdapter().getView(0, null, g).findViewById(R.id.tripimage).performLongClick();
		View delete = g.getAdapter().getView(0, null, g).findViewById(R.id.imagedelete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		confirm();
		// The delete ends after the confirm returns, so the test waits; then the stored file is
		// gone and only the local photo is left.
		waitFor(() -> stop().getPhotoList().size() == 1);
		assertFalse(stored.exists());
		assertEquals(pics.get(0), stop().getPhotoList().get(0).getFileaddress());
	}

	static PhotoInfo info(String tripMapID, Photo... photos) {
		PhotoInfo info = new PhotoInfo();
		// List.of gives an immutable list; the ArrayList copy can be changed.
		info.setPhotoList(new ArrayList<>(List.of(photos)));
		RefExtend ref = new RefExtend();
		ref.setTripMapID(tripMapID);
		ref.setElementID(1);
		info.setRefExtend(ref);
		info.setLoc(new Loc(30.25, 120.14));
		return info;
	}

	static Photo photo(String id) {
		Photo p = new Photo();
		p.setPhotoID(id);
		p.setFileExt("jpg");
		return p;
	}

	static View row(EditPhotoActivity a, int i, int id) {
		// A fresh row view from the adapter each call, so it reflects the list's current order and
		// notes.
		ListView l = a.findViewById(R.id.editphotolist);
		return l.getAdapter().getView(i, null, l).findViewById(id);
	}

	@Test
	public void photoListOfThePlayerIsReorderedNotedTrimmedAddedToAndSaved() throws Exception {
		List<String> pics = pictures("Camera/a.jpg");
		JSONArray list = new JSONArray();
		for (String id : new String[]{"p1", "p2", "p3"}) list.add(JSONObject.toJSON(photo(id)));
		// The backend trip map holds p1, p2, p3; the JourneyActivity built for topic t1 provides
		// the chromeView checked at the end.
		String tm = TestTrips.add(user, new JSONObject().fluentPut("photoList", list));
		Robolectric.buildActivity(JourneyActivity.class, new Intent().putExtra("topicId", "t1")).setup();
		Intent start = new Intent(app(), EditPhotoActivity.class).putExtra("SourceActivity", "JourneyActivity")
				.putExtra("photoInfo", info(tm, photo("p1"), photo("p2"), photo("p3")));
		EditPhotoActivity a = Robolectric.buildActivity(EditPhotoActivity.class, start).setup().get();
		// Row 2 up gives p1 p3 p2, row 0 down gives p3 p1 p2, and deleting row 2 after the
		// positive button leaves p3 p1.
		row(a, 2, R.id.photoup).performClick();
		row(a, 0, R.id.photodown).performClick();
		row(a, 2, R.id.edit_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Row 1 is now p1, so the note editor is asked for p1.
		row(a, 1, R.id.photoedit).performClick();
		Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("p1", ask.getStringExtra("photoId"));
		EditNotePhotoActivity n = Robolectric.buildActivity(EditNotePhotoActivity.class, copy(ask)).setup().get();
		((EditText) n.findViewById(R.id.editphotonote)).setText("湖边");
		// Two characters typed of the 200 allowed leave 198.
		assertEquals("198/200", text(n, R.id.editphototext));
		n.findViewById(R.id.tuku_sumbit).performClick();
		waitFor(n::isFinishing);
		// The note editor's own result code and intent are passed back, so the row shows the note.
		shadowOf(a).receiveResult(ask, shadowOf(n).getResultCode(), copy(shadowOf(n).getResultIntent()));
		assertEquals("湖边", ((TextView) row(a, 1, R.id.photoedit)).getText().toString());
		// This button starts the picker; pick() checks one Camera picture and gets back the two
		// kept photos plus it.
		a.findViewById(R.id.pathview_delete).performClick();
		assertEquals(3, pick(a, "Camera", 1).size());
		// The new picture is queued, so the first submit only shows the waiting toast until the
		// service has emptied the first count.
		assertEquals(1, db().getTripMapPhotos(tm)[0]);
		a.findViewById(R.id.tuku_sumbit).performClick();
		assertEquals("小酷正努力为您生成游记哦", ShadowToast.getTextOfLatestToast());
		ServiceController<UploadPhotoService> uploads = Robolectric.buildService(UploadPhotoService.class).create();
		waitFor(() -> db().getTripMapPhotos(tm)[0] == 0);
		// The service is destroyed once the queue is empty, before the second submit saves and
		// finishes.
		uploads.destroy();
		a.findViewById(R.id.tuku_sumbit).performClick();
		waitFor(a::isFinishing);
		JSONArray saved = TestTrips.stop(tm).getJSONArray("photoList");
		assertEquals(3, saved.size());
		// the added photo is posted under its uploaded id, which the image server has
		JSONObject added = saved.getJSONObject(2);
		assertArrayEquals(Files.readAllBytes(new File(pics.get(0)).toPath()), served(added));
		// The order p3 p1 and the note on p1 reach the backend; the player is told through a
		// JavaScript call to addDiv_picEdit.
		assertEquals("p3 p1", saved.getJSONObject(0).getString("photoID") + " " + saved.getJSONObject(1).getString("photoID"));
		assertEquals("湖边", saved.getJSONObject(1).getString("note"));
		assertTrue(shadowOf(JourneyActivity.chromeView).getLastLoadedUrl().contains("'addDiv_picEdit',[{"));
	}

	@Test
	public void noteOfAPhotoTheServerRefusesIsNotReturnedAsSaved() throws Exception {
		// A photo id the backend refuses: submit shows a toast and the note editor stays open, so
		// no saved note is handed back.
		EditNotePhotoActivity n = Robolectric.buildActivity(EditNotePhotoActivity.class,
				new Intent().putExtra("note", "旧").putExtra("photoId", "none")).setup().get();
		((EditText) n.findViewById(R.id.editphotonote)).setText("新");
		n.findViewById(R.id.tuku_sumbit).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(n.isFinishing());
	}
}
