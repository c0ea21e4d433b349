/*
 * Grid that reports the height of all its rows instead of scrolling inside its parent.
 */
package com.braravik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 列表行内的照片网格：不自己滚动，按全部内容的高度测量，
 * 所以行高（及initListViewHeight2算出的列表高）包含所有照片。
 */
public class DragSortGridView extends GridView {

	public DragSortGridView(Context context) {
		super(context);
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
		// size it can carry. With AT_MOST the grid measures every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
