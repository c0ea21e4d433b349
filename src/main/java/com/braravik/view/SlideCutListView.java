/*
 * Slides one row horizontally by setting its scrollX. A press picks the row, and a mainly sideways
 * move past the system touch slop switches to slide mode. The list then intercepts the gesture,
 * scrolls that row and snaps it open or shut on release. Only one row stays open; pressing another
 * row closes it first.
 */
package com.braravik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 左滑一行露出行右侧（行宽之外）的编辑/删除按钮。
 * 滑出的宽度为行内子视图超出行宽的部分，没有时为mTouchSlop。
 */
public class SlideCutListView extends ListView {
	/**
	 * Fallback reveal width when a row has no content beyond its width; 0 until setmTouchSlop is
	 * called.
	 */
	private int mTouchSlop;
	/**
	 * System touch slop, used only as the threshold for starting a slide.
	 */
	private int slop;
	// 不能滑动的行（交通行）
	private ArrayList<Integer> array = new ArrayList<Integer>();
	/**
	 * Row under the finger at the last press, or null when that row cannot slide.
	 */
	private View slideView;
	private View openView;
	private boolean isSlide = false;
	private float downX, downY;
	private int startScroll;

	public SlideCutListView(Context context) {
		this(context, null);
	}

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setmTouchSlop(int mTouchSlop) {
		this.mTouchSlop = mTouchSlop;
	}

	public boolean isSlide() {
		return isSlide;
	}

	public void setArray(ArrayList<Integer> array) {
		this.array = array;
	}

	/** 收回已滑开的行 */
	public void restore() {
		if (openView != null) {
			openView.scrollTo(0, 0);
			openView = null;
		}
	}

	private int hiddenWidth(View v) {
		int right = 0;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				right = Math.max(right, g.getChildAt(i).getRight());
			}
		}
		// The reveal width is how far the rightmost child extends past the row: a 480px row whose
		// buttons end at 640 gives 160.
		return right > v.getWidth() ? right - v.getWidth() : mTouchSlop;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSlide = false;
			downX = ev.getX();
			downY = ev.getY();
			int pos = pointToPosition((int) downX, (int) downY);
			slideView = null;
			if (pos != INVALID_POSITION && pos >= getHeaderViewsCount()
					&& pos < getCount() - getFooterViewsCount()
					&& (array == null || !array.contains(pos - getHeaderViewsCount()))) {
				slideView = getChildAt(pos - getFirstVisiblePosition());
			}
			if (openView != null && openView != slideView) {
				restore();
			}
			// Starting from the row's current offset lets an open row be dragged shut.
			startScroll = slideView == null ? 0 : slideView.getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (!isSlide && slideView != null && Math.abs(dx) > slop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				isSlide = true;
				// The synthetic cancel stops the ListView's own press and scroll tracking before
				// the row takes over.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSlide || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSlide) {
			return super.onTouchEvent(ev);
		}
		int width = hiddenWidth(slideView);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int x = (int) (startScroll + downX - ev.getX());
			// Clamped to 0..width: with width 200 and the row open at 200, dragging 50px right
			// gives 150.
			slideView.scrollTo(Math.max(0, Math.min(width, x)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps open past half: with width 200, a scrollX of 120 opens fully and 90 closes.
			boolean open = slideView.getScrollX() > width / 2;
			slideView.scrollTo(open ? width : 0, 0);
			openView = open ? slideView : null;
			isSlide = false;
			break;
		}
		return true;
	}
}
