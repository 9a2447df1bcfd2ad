/*
 * Puts a subclass-created view between a header above and a footer below, and reveals those by
 * scrolling the whole container. Negative scrollY shows the header and positive scrollY shows the
 * footer. onInterceptTouchEvent takes over a vertical drag once the content is at its top or
 * bottom. onTouchEvent then moves the header or footer with damping and, on release, starts a
 * refresh or load. smoothScrollTo animates the settle. Each direction has its own state, mirrored
 * into its LoadingLayout. The listener hears once per refresh or load, and the caller ends it with
 * onPullDownRefreshComplete or onPullUpRefreshComplete, which collapses that part.
 */
package com.lee.android.ui.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉/滚动到底部加载更多的容器。上面是刷新的头部，中间是可刷新的View（由子类创建），
 * 下面是加载更多的底部；头部和底部平时在容器之外，拉动时通过滚动容器露出来。
 *
 * @param <T> 可刷新的View
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * 刷新和加载更多的监听。
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * 下拉松手后刷新
		 */
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * 上拉松手或滚动到底部时加载更多
		 */
		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * States shared by both directions and by LoadingLayout. STATE_REFRESHING also marks a load in
	 * progress.
	 */
	static final int STATE_RESET = 0;
	static final int STATE_PULL_TO_REFRESH = 1;
	static final int STATE_RELEASE_TO_REFRESH = 2;
	static final int STATE_REFRESHING = 3;
	static final int STATE_NO_MORE_DATA = 4;

	/** 回滚的时间，毫秒 */
	private static final int SCROLL_DURATION = 150;
	/** 阻尼系数：手指移动的距离除以它是头部移动的距离 */
	private static final float OFFSET_RADIO = 2.5f;

	private T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * Natural heights measured in onMeasure. They set how far a pull must go before a release will
	 * start work, and where a refresh or load settles.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;

	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	/**
	 * False keeps scroll loading off and makes a pulled footer show no-more-data instead of
	 * becoming ready to load.
	 */
	private boolean mHasMoreData = true;
	/**
	 * Separate states for header and footer. Each goes from RESET to PULL_TO_REFRESH or
	 * RELEASE_TO_REFRESH while pulled, then to REFRESHING until completed.
	 */
	private int mPullDownState = STATE_RESET;
	private int mPullUpState = STATE_RESET;

	/**
	 * True once this container owns the current drag. Later moves are then intercepted without
	 * checking again.
	 */
	private boolean mIsHandledTouchEvent = false;
	private float mLastMotionY;
	private int mTouchSlop;
	/**
	 * Only one settle animation runs at a time; smoothScrollTo cancels the previous one.
	 */
	private ValueAnimator mScrollAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// Called from the base constructor, before a subclass's own field initializers and
		// constructor body have run. Implementations can therefore rely only on their arguments.
		mRefreshableView = onCreateRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Child order is header, content, footer, and onLayout places each one by hand.
		addView(mHeaderLayout);
		addView(mRefreshableViewWrapper);
		addView(mFooterLayout);
	}

	/**
	 * 创建可刷新的View。
	 */
	protected abstract T onCreateRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的View是否已在顶部，可以下拉刷新。
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 可刷新的View是否已在底部，可以加载更多。
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/**
	 * 滚动到底部时自动加载更多。
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/**
	 * 没有更多数据时不再加载更多，底部显示没有更多数据。
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// While a load runs, the footer keeps its loading state. onPullUpRefreshComplete applies
		// the stored flag when the load ends.
		if (!isPullLoading()) {
			mFooterLayout.setState(hasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
		}
	}

	/**
	 * 设置头部显示的最后更新时间。
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * 下拉刷新结束，收起头部。
	 */
	public void onPullDownRefreshComplete() {
		// A call with no refresh running changes nothing.
		if (isPullRefreshing()) {
			mPullDownState = STATE_RESET;
			mHeaderLayout.setState(STATE_RESET);
			resetHeaderLayout();
		}
	}

	/**
	 * 加载更多结束，收起底部。
	 */
	public void onPullUpRefreshComplete() {
		if (isPullLoading()) {
			mPullUpState = STATE_RESET;
			mFooterLayout.setState(mHasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
			resetFooterLayout();
		}
	}

	/**
	 * 延迟delayMillis毫秒后展开头部并开始刷新，就像用户下拉了一样。
	 */
	public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
		// The refresh starts on the UI thread after the delay. With smoothScroll false, the header
		// appears at once.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				startRefreshing();
				smoothScrollTo(-mHeaderHeight, smoothScroll ? SCROLL_DURATION : 0);
			}
		}, delayMillis);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content decides the container's size. Header and footer are measured at that width
		// with unlimited height, which gives their natural heights.
		mRefreshableViewWrapper.measure(widthMeasureSpec, heightMeasureSpec);
		int width = mRefreshableViewWrapper.getMeasuredWidth();
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeaderLayout.measure(exactWidth, unspecified);
		mFooterLayout.measure(exactWidth, unspecified);
		mHeaderHeight = mHeaderLayout.getMeasuredHeight();
		mFooterHeight = mFooterLayout.getMeasuredHeight();
		setMeasuredDimension(width, mRefreshableViewWrapper.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 头部在容器上方，底部在容器下方
		int width = right - left;
		int height = bottom - top;
		mHeaderLayout.layout(0, -mHeaderHeight, width, 0);
		mRefreshableViewWrapper.layout(0, 0, width, height);
		mFooterLayout.layout(0, height, width, height + mFooterHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With both pulls off, touches go straight to the content.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsHandledTouchEvent = false;
			return false;
		}
		// Once a drag is owned, every later event of the gesture is intercepted.
		if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = event.getY() - mLastMotionY;
			// Moves within the touch slop are ignored unless a refresh or load is running.
			// mLastMotionY advances only when a move passes this test, so small moves add up.
			if (Math.abs(deltaY) > mTouchSlop || isPullRefreshing() || isPullLoading()) {
				mLastMotionY = event.getY();
				if (mPullRefreshEnabled && isReadyForPullDown()) {
					// 头部已露出，或者在顶部继续下拉
					mIsHandledTouchEvent = (getScrollY() != 0 || deltaY > 0.5f);
				} else if (mPullLoadEnabled && isReadyForPullUp()) {
					// 底部已露出，或者在底部继续上拉
					mIsHandledTouchEvent = (getScrollY() != 0 || deltaY < -0.5f);
				}
			}
			break;
		default:
			break;
		}
		return mIsHandledTouchEvent;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsHandledTouchEvent = false;
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = event.getY() - mLastMotionY;
			mLastMotionY = event.getY();
			if (mPullRefreshEnabled && isReadyForPullDown()) {
				// Damping: a 100-pixel finger move shifts the header 40 pixels.
				pullHeaderLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else if (mPullLoadEnabled && isReadyForPullUp()) {
				pullFooterLayout(deltaY / OFFSET_RADIO);
				handled = true;
			} else {
				// Ownership is dropped, so lifting the finger in this gesture starts no refresh or
				// load.
				mIsHandledTouchEvent = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsHandledTouchEvent) {
				mIsHandledTouchEvent = false;
				// A release starts work only when the state is RELEASE_TO_REFRESH. Either way, the
				// header or footer then settles through its reset method.
				if (isReadyForPullDown()) {
					if (mPullRefreshEnabled && mPullDownState == STATE_RELEASE_TO_REFRESH) {
						startRefreshing();
						handled = true;
					}
					resetHeaderLayout();
				} else if (isReadyForPullUp()) {
					if (mPullLoadEnabled && mPullUpState == STATE_RELEASE_TO_REFRESH) {
						startLoading();
						handled = true;
					}
					resetFooterLayout();
				}
			}
			break;
		default:
			break;
		}
		return handled;
	}

	/**
	 * 可刷新的View停在底部时，如果允许滚动加载且还有数据，开始加载更多。由子类在滚动停止时调用。
	 */
	protected void loadMoreIfScrolledToEnd() {
		// Requires scroll loading on, more data, no load in progress and the last item fully
		// visible.
		if (mScrollLoadEnabled && mHasMoreData && !isPullLoading() && isReadyForPullUp()) {
			startLoading();
			// Scrolls the footer fully into view so its loading state can be seen.
			resetFooterLayout();
		}
	}

	private boolean isPullRefreshing() {
		return mPullDownState == STATE_REFRESHING;
	}

	private boolean isPullLoading() {
		return mPullUpState == STATE_REFRESHING;
	}

	private void startRefreshing() {
		// Prevents a second listener call while one refresh is running.
		if (isPullRefreshing()) {
			return;
		}
		mPullDownState = STATE_REFRESHING;
		mHeaderLayout.setState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startLoading() {
		if (isPullLoading()) {
			return;
		}
		mPullUpState = STATE_REFRESHING;
		mFooterLayout.setState(STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void pullHeaderLayout(float delta) {
		// 向上推回到顶部为止
		int oldScrollY = getScrollY();
		// Pushing back up never scrolls past 0 into the content. At scrollY -10, a delta of -15
		// would give 5, so it snaps to 0 instead.
		if (delta < 0 && (oldScrollY - delta) >= 0) {
			scrollTo(0, 0);
			return;
		}
		// The cast truncates, so a damped move under one pixel is dropped.
		scrollBy(0, -(int) delta);
		if (!isPullRefreshing()) {
			// Becomes RELEASE_TO_REFRESH once more than the whole header shows. While refreshing,
			// the state is left alone.
			mPullDownState = Math.abs(getScrollY()) > mHeaderHeight
					? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
			mHeaderLayout.setState(mPullDownState);
		}
	}

	private void pullFooterLayout(float delta) {
		// 向下拉回到底部为止
		int oldScrollY = getScrollY();
		// Mirror of the header: the footer shows at positive scrollY, and pulling down stops at 0.
		if (delta > 0 && (oldScrollY - delta) <= 0) {
			scrollTo(0, 0);
			return;
		}
		scrollBy(0, -(int) delta);
		if (!isPullLoading()) {
			if (!mHasMoreData) {
				// Without more data the footer never reaches RELEASE_TO_REFRESH, so releasing it
				// loads nothing.
				mPullUpState = STATE_NO_MORE_DATA;
			} else {
				mPullUpState = Math.abs(getScrollY()) > mFooterHeight
						? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
			}
			mFooterLayout.setState(mPullUpState);
		}
	}

	/**
	 * 正在刷新时停在露出整个头部的位置，否则收起头部。
	 */
	private void resetHeaderLayout() {
		final int scrollY = Math.abs(getScrollY());
		final boolean refreshing = isPullRefreshing();
		// While refreshing with no more than the header height showing, this scrolls to 0. While
		// refreshing with more showing, it settles at exactly the header height. Otherwise it
		// collapses to 0.
		if (refreshing && scrollY <= mHeaderHeight) {
			smoothScrollTo(0, SCROLL_DURATION);
			return;
		}
		smoothScrollTo(refreshing ? -mHeaderHeight : 0, SCROLL_DURATION);
	}

	/**
	 * 正在加载时露出整个底部，否则收起底部。
	 */
	private void resetFooterLayout() {
		// A load in progress keeps the footer at its full height.
		smoothScrollTo(isPullLoading() ? mFooterHeight : 0, SCROLL_DURATION);
	}

	private void smoothScrollTo(int newScrollY, long duration) {
		if (mScrollAnimator != null) {
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		int oldScrollY = getScrollY();
		// A zero duration or zero distance jumps straight to the target without an animator.
		if (duration <= 0 || oldScrollY == newScrollY) {
			scrollTo(0, newScrollY);
			return;
		}
		mScrollAnimator = ValueAnimator.ofInt(oldScrollY, newScrollY);
		mScrollAnimator.setDuration(duration);
		mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScrollAnimator.start();
	}

	/**
	 * 列表的第一项是否完整显示在顶部。
	 */
	static boolean isFirstItemVisible(AbsListView listView) {
		Adapter adapter = listView.getAdapter();
		// No adapter or no items counts as being at the top, so an empty list can always be
		// pulled.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			View firstView = listView.getChildAt(0);
			// A missing child counts as being at the top. A first child scrolled partly above the
			// view does not.
			return firstView == null || firstView.getTop() >= 0;
		}
		return false;
	}

	/**
	 * 列表的最后一项是否完整显示在底部。
	 */
	static boolean isLastItemVisible(AbsListView listView) {
		Adapter adapter = listView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = adapter.getCount() - 1;
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (lastVisiblePosition >= lastItemPosition) {
			// Child indexes count from the first visible position: with first visible 15 and last
			// visible 19, the last item is child 4.
			View lastView = listView.getChildAt(lastVisiblePosition - listView.getFirstVisiblePosition());
			// The last child must end within the view's height.
			return lastView != null && lastView.getBottom() <= listView.getHeight();
		}
		return false;
	}
}
