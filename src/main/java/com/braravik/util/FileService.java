/*
 * Saves a bitmap through UTil and records the resulting file in the cut state.
 */
package com.braravik.util;

import android.graphics.Bitmap;

import com.braravik.application.Myapplication;
import com.braravik.entity.CutPathMapPicture;

import java.io.File;

public class FileService {
	/** 截图存为 myAppPath 下以元素名命名的文件, 并记在 state 中 */
	public void saveBitmapToSDCard(Bitmap bitmap, CutPathMapPicture.ElementCutState state) {
		// The file is set only when the save reports success; on failure state keeps whatever file
		// it had before.
		if (UTil.saveBitmap2file(bitmap, state.getName()))
			state.setFile(new File(Myapplication.myAppPath + state.getName()));
	}
}
