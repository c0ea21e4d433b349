/*
 * Places children in wrapping rows. onMeasure measures every child, then runs the same arrange
 * pass as onLayout but without placing anything, to get the content height.
 */
package com.braravik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把子视图（推荐地点标签）从左到右排列，放不下时换行。
 */
public class MyViewGroup extends ViewGroup {
	private int spacing;

	public MyViewGroup(Context context) {
		this(context, null);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = arrange(width, false) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/** 按行排列已测量的子视图, layout 时放置它们; 返回内容高度 */
	private int arrange(int width, boolean layout) {
		int maxWidth = width - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Wraps only when the row already has a child, so one wider than the row still gets a
			// row of its own. With maxWidth 300, 120px tags and 8px spacing, x is 128 then 256.
			// The third tag wraps because 256 + 120 > 300.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		// No spacing is added after the last row.
		return y + rowHeight;
	}
}
