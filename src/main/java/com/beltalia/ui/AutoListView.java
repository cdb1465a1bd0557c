/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom. dispatchTouchEvent
 * tracks drags while the top row is visible, grows a header to half the drag distance, and calls
 * OnRefreshListener on release once the header reaches threshold. onScroll calls OnLoadListener
 * when the footer row comes into view. The refreshing and loading flags block repeat calls until
 * the owner calls onRefreshComplete or onLoadComplete. setResultSize stops loading after a page
 * shorter than ten rows.
 */
package com.beltalia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView，每页10条
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * A page shorter than this counts as the last one.
	 */
	private static final int PAGE_SIZE = 10;
	private TextView header;
	private TextView footer;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	/** 下拉超过这个高度松手即刷新 */
	private int threshold;
	/**
	 * Y position where the drag started, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	/**
	 * Current header height in pixels, half the finger travel. It is reset to 0 on each release.
	 */
	private int pull;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Set by setResultSize when a page came back short. It stops onScroll from loading more.
	 */
	private boolean full;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels, for example 180 px at density 3. The footer padding is a quarter of
		// this.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		LinearLayout headerLayout = new LinearLayout(context);
		// The header starts at height 0 inside a wrapper, so it stays hidden until setHeader grows
		// it. The wrapper is added as not selectable.
		headerLayout.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addHeaderView(headerLayout, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, threshold / 4, 0, threshold / 4);
		footer.setText("加载更多");
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	private void setHeader(int height, String text) {
		header.setText(text);
		if (header.getLayoutParams().height != height) {
			header.getLayoutParams().height = height;
			header.requestLayout();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pull handling is skipped when there is no refresh listener or a refresh is running, but
		// the event still reaches the ListView below.
		if (onRefreshListener != null && !refreshing) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press made while position 0, the header, is visible starts tracking.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower down starts tracking once the list reaches the top,
				// measured from that moment.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Half the finger travel, never negative. For example, a 250 px drag gives a
					// pull of 125, which is below a threshold of 180, so 下拉刷新 is shown.
					pull = Math.max(0, (int) (ev.getY() - startY) / 2);
					setHeader(pull, pull >= threshold ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the header either holds at threshold height during the refresh or
				// collapses. A pull of 0 leaves it untouched.
				if (pull >= threshold) {
					refreshing = true;
					setHeader(threshold, "正在刷新...");
					onRefreshListener.onRefresh();
				} else if (pull > 0) {
					setHeader(0, "下拉刷新");
				}
				startY = -1;
				pull = 0;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The owner must call this when its refresh finishes. Until then dispatchTouchEvent ignores
	 * pulls.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeader(0, "下拉刷新");
	}

	/**
	 * Clears loading so onScroll can fire again. The footer text follows whatever full was last
	 * set to.
	 */
	public void onLoadComplete() {
		loading = false;
		footer.setText(full ? "没有更多" : "加载更多");
	}

	/**
	 * 本次结果不足一页时不再加载
	 */
	public void setResultSize(int resultSize) {
		// For example, 10 results keep loading enabled, while 7 or 0 results end it.
		full = resultSize < PAGE_SIZE;
		footer.setText(full ? "没有更多" : "加载更多");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Re-runs the bottom check whenever the scroll state changes.
		onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
	}

	/**
	 * 最后一行（底部提示）可见且有数据时加载下一页
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the header and footer, so at least one data row is needed. When
		// the last visible position reaches the count, the footer is on screen.
		if (!loading && !full && onLoadListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback so a scroll during the load cannot start a second one.
			loading = true;
			footer.setText("加载中...");
			onLoadListener.onLoad();
		}
	}
}
