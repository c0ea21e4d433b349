/*
 * Tracks a pull gesture through the DONE, PULL, RELEASE and REFRESHING states, resizing a header
 * row as the finger moves. Releasing past the threshold calls OnRefreshListener and leaves the
 * header open until the caller invokes onRefreshComplete. Coming to rest at the last row calls
 * OnLoadListener once; the loading flag blocks repeats until onLoadComplete. Pull handling is
 * skipped entirely when no refresh listener is set.
 */
package com.braravik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView。
 * 头部在构造时加入；底部由setIsaddLoading(true)加入。
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private TextView header;
	private TextView footer;
	private int refreshHeight;
	private int state = DONE;
	private float startY = -1;
	private boolean isaddLoading = false;
	private boolean loading = false;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Release threshold and also the header height while refreshing: 50 dp, e.g. 100px at
		// density 2.
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = row(context, "下拉刷新");
		// The header starts at zero height, so it stays hidden until a pull grows it.
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		footer = row(context, "加载更多");
		footer.setMinHeight(refreshHeight);
		// Added as not selectable, so taps on the header produce no item click.
		addHeaderView(header, null, false);
		// The view listens to its own scroll state changes to detect the load-more condition.
		super.setOnScrollListener(this);
	}

	private TextView row(Context context, String text) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	public TextView getHeader() {
		return header;
	}

	public TextView getFooter() {
		return footer;
	}

	/** true时加入底部加载视图并允许加载更多，false时移除 */
	public void setIsaddLoading(boolean isaddLoading) {
		this.isaddLoading = isaddLoading;
		// The count check keeps the footer from being added twice; it assumes this footer is the
		// only one.
		if (isaddLoading && getFooterViewsCount() == 0) {
			addFooterView(footer, null, false);
		} else if (!isaddLoading) {
			removeFooterView(footer);
		}
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	public void onRefreshComplete() {
		state = DONE;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void onLoadComplete() {
		loading = false;
		footer.setText("加载更多");
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener == null || state == REFRESHING || getHeaderViewsCount() == 0) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// -1 marks a gesture that began away from the top and is not being tracked yet.
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list back to the top starts tracking from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			// The header grows by half the finger travel: with refreshHeight 100, dragging 250px
			// down gives pull 125. That is past the threshold, so the state switches to RELEASE.
			int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
			if (pull > 0) {
				state = pull > refreshHeight ? RELEASE : PULL;
				header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
				setHeaderHeight(pull);
				setSelection(0);
				// Consumes the move so the list does not scroll while the header is being pulled.
				return true;
			} else if (state != DONE) {
				// Dragging back up above the start point collapses the header.
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				// The header stays at refreshHeight, and touch handling is bypassed until
				// onRefreshComplete resets the state.
				state = REFRESHING;
				header.setText("正在刷新...");
				setHeaderHeight(refreshHeight);
				onRefreshListener.onRefresh();
			} else if (state == PULL) {
				onRefreshComplete();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && isaddLoading && !loading
				&& getFooterViewsCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			// Set before the callback, so later idle events cannot repeat the request before
			// onLoadComplete.
			loading = true;
			footer.setText("正在加载...");
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}
}
