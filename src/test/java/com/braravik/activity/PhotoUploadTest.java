/*
 * Exercises the upload queue in the local database: UploadPhotoService run as a Robolectric
 * service, and batches handed straight to Qiniu's UploadManager with UploadPhotoHandler as the
 * service does. queued() builds queue rows, and upload() sends a batch and idles the main looper
 * so every callback has updated the rows and the shared UploadJudgement. state() reads a row back
 * as state/tryCount. A started service is kept in a field so it is destroyed after each test even
 * when an assertion fails.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;
import com.braravik.omapmobile.R;
import com.braravik.service.UploadPhotoService;
import com.braravik.util.UTil;
import com.braravik.util.UploadJudgement;
import com.braravik.util.UploadPhotoHandler;
import com.qiniu.android.storage.UploadManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.TestTopics;
import backend.TestTrips;

/** The upload queue: the background upload of a note's photos, the note waiting for it, retries and failures. */
public class PhotoUploadTest extends PhotoTestBase {
	ServiceController<UploadPhotoService> service;

	@After
	public void stopService() {
		if (service != null) service.destroy();
	}

	@Test
	public void theNoteIsPostedWhenItsPhotosHaveBeenUploadedInTheBackground() throws Exception {
		List<String> paths = pictures("Camera/a.jpg", "Camera/b.jpg");
		editor();
		row().findViewById(R.id.tripphoto).performClick();
		pick(editor, "Camera", 2);
		while (shadowOf(editor).getNextStartedActivity() != null);
		tap(editor.findViewById(R.id.edittripchange_sumbit));
		// With two photos queued the submit shows the waiting toast and starts nothing.
		assertEquals("小酷正努力为您生成游记哦", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edittripupload).getVisibility());
		// After two seconds the upload panel shows the two photos still queued.
		assertEquals("2", ((TextView) editor.findViewById(R.id.edittripuploadtv)).getText().toString());
		service = Robolectric.buildService(UploadPhotoService.class).create();
		// Once the service empties the first count, submit is shown again and posts the note.
		waitFor(() -> db().getTripMapPhotos(tripMapID())[0] == 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edittripchange_sumbit).getVisibility());
		tap(editor.findViewById(R.id.edittripchange_sumbit));
		waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
		// The started screen's topicId leads to the posted trip map in the backend.
		JSONObject trip = TestTrips.tripMap(TestTopics.topic(shadowOf(editor).getNextStartedActivity().getStringExtra("topicId")).getString("tripMapID"));
		JSONArray photos = null;
		for (Object p : trip.getJSONArray("pathList"))
			for (Object e : ((JSONObject) p).getJSONArray("elementList"))
				if ("西湖".equals(((JSONObject) e).getString("name"))) photos = ((JSONObject) e).getJSONArray("photoList");
		assertEquals(2, photos.size());
		List<byte[]> sent = List.of(Files.readAllBytes(new File(paths.get(0)).toPath()), Files.readAllBytes(new File(paths.get(1)).toPath()));
		for (Object o : photos) {
			JSONObject p = (JSONObject) o;
			assertEquals(60, p.getIntValue("width"));
			byte[] got = served(p);
			// Each stored photo matches one of the two pictures; their order is not checked.
			assertTrue(sent.stream().anyMatch(b -> Arrays.equals(b, got)));
		}
		assertEquals(0, db().getTripMapPhotos(tripMapID())[1]);
		// signed out and in again in the same run: the user's new photos are uploaded
		UTil.outLogin(app());
		// The service is told of the sign-out; then userId is put back and a new row is queued
		// while the same service keeps running.
		UTil.sendMessageToService(app(), "OUT_LOGIN", UploadPhotoService.ACTION);
		shadowOf(Looper.getMainLooper()).idle();
		app().getSharedPreferences("config", 0).edit().putString("userId", user).commit();
		db().insertDbPhotos(new ArrayList<>(List.of(queued("again", paths.get(0)))));
		// The service picks the new row up: its state reaches 2.
		waitFor(() -> db().getDbPhoto("again").getState() == 2);
	}

	static DbPhoto queued(String id, String path) {
		DbPhoto p = new DbPhoto();
		p.setPhotoID(id);
		p.setFilePath(path);
		p.setTripMapID("tm1");
		p.setElementID(1);
		p.setExt("jpg");
		return p;
	}

	/** the batch handed to Qiniu as UploadPhotoService hands it, answered on the main looper */
	static UploadJudgement upload(List<DbPhoto> batch, String token) {
		UploadJudgement judge = new UploadJudgement();
		// Total and temp both start at the batch size.
		judge.setTotal(batch.size());
		judge.setTemp(batch.size());
		for (DbPhoto p : batch) {
			File f = new File(p.getFilePath());
			new UploadManager().put(f, p.getPhotoID() + "." + p.getExt(), token, new UploadPhotoHandler(db(), f, p.getFilePath(), judge), null);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return judge;
	}

	static String state(String id) {
		DbPhoto p = db().getDbPhoto(id);
		// Gives e.g. "0/1" for state 0 after one try.
		return p.getState() + "/" + p.getTryCount();
	}

	@Test
	public void failedUploadsAreTriedThreeTimesThenWaitForTheUsersRetry() throws Exception {
		String a = pictures("Camera/a.jpg").get(0);
		DBRawHelper db = db();
		// ok has its file, lost points at a missing file, and gone has its file but its row is
		// deleted before the retry.
		db.insertDbPhotos(new ArrayList<>(List.of(queued("ok", a), queued("lost", a + ".gone"), queued("gone", a))));
		UploadPhotoService.isTokenExrired = false;
		// An expired token: the service's flag is set and each row goes to 0/1.
		upload(db.getUnUploadDbPhotoList(3), token(-60));
		assertTrue(UploadPhotoService.isTokenExrired);
		assertEquals("0/1 0/1 0/1", state("ok") + " " + state("lost") + " " + state("gone"));
		// After one try the rows leave the first list and are in the retry list; fetching that
		// list moves ok to 1/1.
		assertEquals(0, db.getUnUploadDbPhotoList(3).size());
		ArrayList<DbPhoto> retry = db.getTryDbPhotoList(3);
		assertEquals(3, retry.size());
		assertEquals("1/1", state("ok"));
		db.deleteOneDbPhoto(db.getDbPhoto("gone"));
		upload(retry, token(3600));
		// With a good token ok ends 2/1 and records the picture's 60 x 40 size and file length;
		// lost is at 0/2 and gone reads 4/1.
		assertEquals("2/1 0/2 4/1", state("ok") + " " + state("lost") + " " + state("gone"));
		DbPhoto ok = db.getDbPhoto("ok");
		assertEquals(60 + "x" + 40 + " " + new File(a).length(), ok.getWidth() + "x" + ok.getHeight() + " " + ok.getSize());
		assertEquals(1, db.getTripMapPhotos("tm1")[0]);
		UploadJudgement last = upload(db.getTryDbPhotoList(3), token(3600));
		assertEquals("3/2", state("lost"));
		assertTrue(last.isFlag());
		// A third try gives lost 3/2 and sets the judgement's flag; the three counts of tm1 are 0,
		// 2 and 1.
		assertEquals("0 2 1", db.getTripMapPhotos("tm1")[0] + " " + db.getTripMapPhotos("tm1")[1] + " " + db.getTripMapPhotos("tm1")[2]);
		assertEquals(0, db.getTryDbPhotoList(3).size());
		// updateTripMapPhotos puts lost back to 0/0, first again in the list of rows not yet
		// uploaded.
		db.updateTripMapPhotos("tm1");
		assertEquals("0/0", state("lost"));
		assertEquals("lost", db.getUnUploadDbPhotoList(3).get(0).getPhotoID());
	}
}
