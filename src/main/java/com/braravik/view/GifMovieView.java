/*
 * Plays a GIF by decoding it into a Movie. Each draw picks the frame for the time elapsed since
 * the first draw and stretches it to the view. While visible and unpaused, each frame schedules
 * the next, so the loop runs without a timer. The gif resource and paused flag are read from
 * styled attributes at construction.
 */
package com.braravik.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.braravik.omapmobile.R;

/**
 * 用android.graphics.Movie循环播放gif资源（属性gif、paused，默认样式gifMoviewViewStyle）。
 */
public class GifMovieView extends View {
	private Movie mMovie;
	private long mMovieStart = 0;
	private boolean mPaused = false;

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifMoviewViewStyle);
	}

	public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle,
				R.style.Widget_GifMoviewView);
		// -1 means no gif attribute, so the view stays empty until setMovieResource is called.
		int gif = array.getResourceId(R.styleable.GifMoviewView_gif, -1);
		mPaused = array.getBoolean(R.styleable.GifMoviewView_paused, false);
		array.recycle();
		if (gif != -1) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int movieResId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(movieResId));
		// Resetting the start makes the next draw restart playback from frame zero.
		mMovieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie != null) {
			// Asks for the GIF's own pixel size, limited by the parent's spec.
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 means playback has not started, so the first drawn frame sets the time origin.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// A zero duration, as for a single frame, falls back to 1000 ms to avoid a modulo by zero.
		// For example, 2500 ms elapsed with duration 1000 shows the frame at 500.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		// When paused, the movie keeps its last time and no further redraw is scheduled.
		if (!mPaused) {
			mMovie.setTime((int) ((now - mMovieStart) % duration));
		}
		canvas.save();
		if (mMovie.width() > 0 && mMovie.height() > 0) {
			// Scales each axis separately, so the GIF fills the view without keeping its aspect
			// ratio.
			canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		}
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (!mPaused && getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
