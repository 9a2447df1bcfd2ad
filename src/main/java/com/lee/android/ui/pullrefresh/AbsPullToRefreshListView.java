/*
 * Adapts the pull container to a ListView subclass. Pulling down is allowed while the first item
 * sits fully at the top, and pulling up while the last item sits fully at the bottom. The class
 * registers itself as the list's scroll listener. When scrolling comes to rest or starts a fling,
 * it asks the base class to load more if the end is in view.
 */
package com.lee.android.ui.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 内容是ListView的下拉刷新：在第一项顶部时下拉刷新，滚动停在最后一项时加载更多。
 */
public abstract class AbsPullToRefreshListView<T extends ListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	public AbsPullToRefreshListView(Context context) {
		super(context);
		// Runs after the base constructor, so the list already exists. Another scroll listener
		// later set on the list would replace this one.
		getRefreshableView().setOnScrollListener(this);
	}

	public AbsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	public AbsPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return isLastItemVisible(getRefreshableView());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The end is checked only when the state changes to idle or fling, not on each scroll
		// step.
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			loadMoreIfScrolledToEnd();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
