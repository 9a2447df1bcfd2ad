/*
 * Shows the hint text, an optional last-update time and a progress bar for either the pull header
 * or the load-more footer. The header flag picks the layout and view ids. The container drives it
 * through setState, using its state constants, and through setLastUpdatedLabel.
 */
package com.lee.android.ui.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lee.android.R;

/**
 * 下拉刷新的头部或加载更多的底部：按状态显示提示文字，刷新/加载中显示进度条。
 */
class LoadingLayout extends FrameLayout {

	private final boolean mHeader;
	private TextView mHintView;
	/**
	 * Null for the footer, whose layout has no time view; setLastUpdatedLabel then does nothing.
	 */
	private TextView mTimeView;
	private ProgressBar mProgressBar;

	LoadingLayout(Context context, boolean header) {
		super(context);
		mHeader = header;
		if (header) {
			LayoutInflater.from(context).inflate(R.layout.lib_pull_to_refresh_header, this);
			mHintView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mTimeView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
			mProgressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);
		} else {
			LayoutInflater.from(context).inflate(R.layout.lib_pull_to_load_footer, this);
			mHintView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
			mProgressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
		}
		setState(PullToRefreshBase.STATE_RESET);
	}

	void setState(int state) {
		// The spinner shows only in the refreshing state.
		mProgressBar.setVisibility(state == PullToRefreshBase.STATE_REFRESHING ? View.VISIBLE : View.GONE);
		int hintResId;
		switch (state) {
		case PullToRefreshBase.STATE_RELEASE_TO_REFRESH:
			hintResId = mHeader ? R.string.pull_to_refresh_header_hint_ready
					: R.string.pull_to_refresh_footer_hint_ready;
			break;
		case PullToRefreshBase.STATE_REFRESHING:
			// Header and footer share this loading text.
			hintResId = R.string.pull_to_refresh_header_hint_loading;
			break;
		case PullToRefreshBase.STATE_NO_MORE_DATA:
			hintResId = R.string.pull_to_refresh_no_more_data;
			break;
		// Reset, pull-to-refresh and any unknown value fall here.
		default:
			hintResId = mHeader ? R.string.pull_to_refresh_header_hint_normal
					: R.string.pull_to_refresh_header_hint_normal2;
			break;
		}
		mHintView.setText(hintResId);
	}

	void setLastUpdatedLabel(CharSequence label) {
		if (mTimeView != null) {
			// The label fills the format argument of the last-time string.
			mTimeView.setText(getContext().getString(R.string.pull_to_refresh_header_last_time, label));
		}
	}
}
