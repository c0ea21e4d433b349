/*
 * For each new photo in the database, init picks the key point by time, raises its count, widens
 * its photo time range and writes that key point back at once. A key point that receives several
 * photos is therefore written once per photo.
 */
package com.braravik.controll;

import android.content.Context;

import com.braravik.db.DBRawHelper;
import com.braravik.entity.DbPhoto;
import com.braravik.entity.SimpleKeypoint;
import com.braravik.util.UTil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 上传关键点前，把旅途中新拍的照片（tc_recordPhoto中type为0的记录）
 * 计入拍摄时所在的关键点：照片数num及起止时间photoStart/photoEnd，并写回数据库。
 */
public class InitKeyPointContentControll {
	/**
	 * Must be non-empty whenever photos exist, because get(0) is the fallback.
	 */
	private ArrayList<SimpleKeypoint> keyPoints;
	private Context context;

	public InitKeyPointContentControll(ArrayList<SimpleKeypoint> keyPoints, Context context) {
		this.keyPoints = keyPoints;
		this.context = context;
	}

	public void init() {
		DBRawHelper dbRawHelper = DBRawHelper.getInstance(context);
		for (DbPhoto photo : dbRawHelper.getRecordPhotoToDbPhotoList()) {
			// 关键点按id（时间）升序，取拍摄时间之前的最后一个；更早的照片归第一个
			SimpleKeypoint keypoint = keyPoints.get(0);
			// The last key point at or before the photo time wins, and key points with a null date
			// are skipped; for example, with key points at 10:00 and 12:00, a photo at 11:00 goes
			// to 10:00 and one at 9:00 to the first.
			for (SimpleKeypoint k : keyPoints) {
				if (k.getDate() != null && UTil.ChangeDate2Long(k.getDate()) <= photo.getTime()) {
					keypoint = k;
				}
			}
			Date date = new Date(photo.getTime());
			keypoint.setNum(keypoint.getNum() + 1);
			// Start and end only ever widen; the first photo sets both.
			if (keypoint.getPhotoStart() == null || date.before(keypoint.getPhotoStart())) {
				keypoint.setPhotoStart(date);
			}
			if (keypoint.getPhotoEnd() == null || date.after(keypoint.getPhotoEnd())) {
				keypoint.setPhotoEnd(date);
			}
			dbRawHelper.updateKeyPoints(keypoint);
		}
	}
}
