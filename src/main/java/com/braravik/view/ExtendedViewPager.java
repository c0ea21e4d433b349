/*
 * Adds only constructors to ViewPager; a zoomed child is kept from paging by its own
 * requestDisallowInterceptTouchEvent calls.
 */
package com.braravik.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 查看大图用的ViewPager；页内的TouchImageView放大时自己接管拖动。
 */
public class ExtendedViewPager extends ViewPager {

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
