/*
 * Runs the picker from PhotoTestBase, ImageFold then ImageLook and the PreviewPhotoActivity it
 * starts, against the fake media store. One test starts it from the stop's photo button and
 * follows the picked photos back to the stop and into the upload queue. The other starts ImageFold
 * directly with ten photos already on the stop to reach the limit of 12, and unchecks one in the
 * preview. folder(), check() and handBack() must run in that order, as each uses the activities
 * the one before built.
 */
package com.braravik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.braravik.entity.Photo;
import com.braravik.entity.PhotoInfo;
import com.braravik.entity.RefExtend;
import com.braravik.entity.UploadFile;
import com.braravik.omapmobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Picking a stop's photos from the device's pictures: folders, checks, preview, the limit of 12, the upload queue. */
public class PhotoPickTest extends PhotoTestBase {
	@Test
	public void picturesPickedForAStopComeBackToItAndAreQueuedForUpload() throws Exception {
		List<String> paths = pictures("Camera/a.jpg", "Camera/b.jpg", "Screenshots/c.jpg");
		editor();
		row().findViewById(R.id.tripphoto).performClick();
		folder(shadowOf(editor).getNextStartedActivityForResult().intent, "Camera");
		ListView folders = fold.findViewById(R.id.imagefolderlist);
		Set<String> labels = new HashSet<>();
		for (int k = 0; k < folders.getCount(); k++)
			labels.add(((TextView) folders.getAdapter().getView(k, null, folders).findViewById(R.id.imagefold_name)).getText().toString());
		// Labels read name(count); the store's row under Gone, whose file was never written, gives
		// no folder.
		assertEquals(Set.of("Camera(2)", "Screenshots(1)"), labels);
		check(0);
		check(1);
		// Each check() adds one to the counter.
		assertEquals("2", ((TextView) look.findViewById(R.id.checknum)).getText().toString());
		tap(look.findViewById(R.id.setok));
		ArrayList<Photo> back = handBack(editor);
		assertEquals(2, back.size());
		assertEquals(2, stop().getPhotoList().size());
		assertEquals(2, grid().getAdapter().getCount());
		// Only the two Camera pictures come back, in any order.
		for (Photo p : stop().getPhotoList()) assertTrue(paths.subList(0, 2).contains(p.getFileaddress()));
		try (Cursor c = db().query("select elementID, state, tryCount, ext from tc_uploadPhoto where tripMapID=? and userID=?",
				new String[]{tripMapID(), user})) {
			assertEquals(2, c.getCount());
			while (c.moveToNext()) {
				assertEquals(stop().getElementID(), c.getInt(0));
				// state and tryCount add up to 0 on every new row.
				assertEquals(0, c.getInt(1) + c.getInt(2));
				assertEquals("jpg", c.getString(3));
			}
		}
	}

	@Test
	public void previewSubmitsTheCheckedPicturesAndTheLimitOf12CountsThoseAlreadyThere() throws Exception {
		pictures("Camera/a.jpg", "Camera/b.jpg", "Camera/c.jpg");
		PhotoInfo info = new PhotoInfo();
		ArrayList<Photo> before = new ArrayList<>();
		// Ten photos already there; with the limit of 12 only two more can be checked.
		for (int i = 0; i < 10; i++) {
			Photo p = new Photo();
			p.setPhotoID("p" + i);
			p.setFileExt("jpg");
			before.add(p);
		}
		info.setPhotoList(before);
		RefExtend ref = new RefExtend();
		ref.setTripMapID("tm1");
		ref.setElementID(3);
		info.setRefExtend(ref);
		folder(new Intent(app(), ImageFold.class).putExtra("photoInfo", info), "Camera");
		check(0);
		check(1);
		check(2);
		// The third check is refused with a toast and the counter stays at 2.
		assertEquals("图片上传已到上限", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) look.findViewById(R.id.checknum)).getText().toString());
		tap(look.findViewById(R.id.previewimagelookcheck));
		Intent i = shadowOf(look).getNextStartedActivityForResult().intent;
		Intent shown = copy(i);
		PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, shown).setup().get();
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.previewnum)).getText().toString());
		@SuppressWarnings("unchecked")
		ArrayList<UploadFile> checked = (ArrayList<UploadFile>) shown.getSerializableExtra("arrays");
		// The test expects the picture the preview shows first to be the last entry of the arrays
		// extra; unchecking it there drops the counter to 1.
		String first = checked.get(checked.size() - 1).getFilepath();
		tap(preview.findViewById(R.id.previewcheck));
		assertEquals("1", ((TextView) preview.findViewById(R.id.previewchecknum)).getText().toString());
		tap(preview.findViewById(R.id.sumbitover));
		assertEquals(2, shadowOf(preview).getResultCode());
		// The preview's answer, code 2, goes to ImageLook; handBack(null) then sends ImageLook's
		// answer to ImageFold only, as no screen started ImageFold here.
		shadowOf(look).receiveResult(i, 2, copy(shadowOf(preview).getResultIntent()));

		ArrayList<Photo> back = handBack(null);
		assertEquals(1, shadowOf(fold).getResultCode());
		// The ten old photos in their order plus the one still checked make 11.
		assertEquals(11, back.size());
		for (int k = 0; k < 10; k++) assertEquals("p" + k, back.get(k).getPhotoID());
		assertNotEquals(first, back.get(10).getFileaddress());
		assertEquals(1, db().getTripMapPhotos("tm1")[1]);
	}
}
