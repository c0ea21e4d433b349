/*
 * Records a photo in the local database when a broadcast arrives carrying an image content URI:
 * the file path is looked up in MediaStore, and a DbPhoto with the file's last-modified time, that
 * path and photo type 0 is inserted through DBRawHelper.
 */
package com.braravik.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;

import java.io.File;

public class MyCameraReceiver extends BroadcastReceiver {
	private boolean isUpdate = false;

	DBRawHelper dbrawhelper = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// The helper is fetched once per receiver instance and reused afterwards.
		if (dbrawhelper == null) {
			dbrawhelper = DBRawHelper.getInstance(context);
		}

		String myImageUrl = intent.getData().toString();
		Uri uri = Uri.parse(myImageUrl);
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = context.getContentResolver().query(uri,proj,null,null,null);
		// Only the DATA column is queried, and its value in the first row gives the file path.
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		actualimagecursor.close();
		File file = new File(img_path);

		DbPhoto dbPhoto = new DbPhoto();
		// The time stored is the file's last-modified time on disk.
		dbPhoto.setTime(file.lastModified());
		dbPhoto.setFilePath(img_path);
		dbPhoto.setPhotoType(0);
		dbrawhelper.insertRecordPhoto(dbPhoto);
	
		
		System.out.println("照片监听");
	}
}
