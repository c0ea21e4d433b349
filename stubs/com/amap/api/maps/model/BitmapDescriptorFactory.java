// Stand-in for AMap's BitmapDescriptorFactory: renders a view, or decodes a drawable of the app, to a bitmap.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromView(View view) {
		view.measure(0, 0);
		int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return new BitmapDescriptor(bitmap);
	}

	// Like the SDK, uses the application's context (null when the drawable can't be decoded).
	public static BitmapDescriptor fromResource(int resId) {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), resId);
			return bitmap == null ? null : new BitmapDescriptor(bitmap);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
