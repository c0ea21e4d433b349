/*
 * Loads an image file in two decoding passes: the first reads only its bounds, and the second
 * decodes the pixels with the sample size chosen from them.
 */
package com.braravik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {
	/** 按采样缩小到不小于 480x800 的最小尺寸读入 */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving again still leaves both sides at least 480x800. For
		// 2000x3200 it goes 1, 2, 4 and decodes at 500x800. If the bounds are unknown or small,
		// sample stays 1.
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
