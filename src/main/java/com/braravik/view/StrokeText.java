/*
 * Draws an outline behind its text using a second, unattached TextView. That copy is built from
 * the same attributes with a 4 dp white stroke, and it is drawn first.
 */
package com.braravik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 描边文字：先用同样属性的TextView画白色描边，再画本身文字。
 */
public class StrokeText extends TextView {
	private TextView border;

	public StrokeText(Context context) {
		this(context, null);
	}

	public StrokeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		border = new TextView(context, attrs);
		TextPaint paint = border.getPaint();
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		paint.setStyle(Paint.Style.STROKE);
		border.setTextColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text, gravity and size are copied on every draw. The copy is never attached to a window,
		// so it is measured and laid out to this view's bounds here; its other properties come
		// only from the construction attributes.
		border.setText(getText());
		border.setGravity(getGravity());
		border.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		border.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		border.layout(0, 0, getWidth(), getHeight());
		border.draw(canvas);
		super.onDraw(canvas);
	}
}
