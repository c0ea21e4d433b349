/*
 * Pinch zoom runs through a ScaleGestureDetector that edits one Matrix. The first scale saves the
 * current ScaleType, seeds the matrix to stretch the drawable over the view and switches to
 * MATRIX. While zoomed, single-finger moves pan that same matrix. A new drawable restores the
 * saved ScaleType and resets zoom to 1.
 */
package com.braravik.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放、放大后单指拖动的ImageView。
 * 开始缩放时从设定的ScaleType换成MATRIX，换图时恢复。
 */
public class TouchImageView extends ImageView {
	private float minZoom = 1f;
	private float maxZoom = 3f;
	private float zoom = 1f;
	private Matrix matrix;
	private ScaleType origType;
	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				Drawable d = getDrawable();
				if (d == null || getWidth() == 0) {
					return false;
				}
				// origType also serves as the flag that matrix mode is active.
				if (origType == null) {
					origType = getScaleType();
					matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
							new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
					setScaleType(ScaleType.MATRIX);
				}
				// Zoom is clamped, and only the relative factor is applied. Zoom 2.8 with factor
				// 1.2 clamps to 3, so the matrix is scaled by 3/2.8 ≈ 1.07.
				float newZoom = Math.max(minZoom, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				float f = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (origType != null) {
			setScaleType(origType);
			origType = null;
			zoom = 1f;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Panning needs matrix mode and a zoom other than 1.
		boolean zoomed = origType != null && zoom != 1f;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomed && !scaleDetector.isInProgress()) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			setImageMatrix(matrix);
		}
		// Updated on every event, so the first move after a press pans from the press position.
		lastX = event.getX();
		lastY = event.getY();
		// 放大时不让ViewPager翻页
		if (getParent() != null) {
			// Multi-finger gestures are also held back from the parent, so a pinch that starts at
			// zoom 1 is not taken by the pager.
			getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
		}
		return true;
	}
}
