/*
 * Replaces every requested scroll duration with mDuration, so each animated page change takes 1000
 * ms whatever the pager asks for.
 */
package com.braravik.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定翻页时长的Scroller，ViewpageUtil用它替换ViewPager的mScroller。
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 1000;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
