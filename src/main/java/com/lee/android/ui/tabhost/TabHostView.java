/*
 * Builds a tab bar from the subclass's tab list and runs one ActivityState per tab inside a shared
 * content frame, creating each state lazily. A tab click calls selectTab. selectTab pauses and
 * hides the current tab's state, moves the selected flag between tab views, and, on a tab's first
 * selection, creates, attaches and stores its state before showing it. mIsResumed follows this
 * view's onResume/onPause, so a state is resumed only while the host is. The manager must be set
 * through setActivityContext before any state is created, since each state takes its context from
 * it.
 */
package com.lee.android.ui.tabhost;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.android.R;
import com.lee.android.ui.state.ActivityState;
import com.lee.android.ui.state.StateManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部选项卡：每个选项卡对应一个 ActivityState，第一次选中时创建，之后切换时只暂停/显示。
 * 选项卡的状态随宿主的 onResume/onPause 恢复和暂停，视图移除时销毁。
 */
public abstract class TabHostView extends LinearLayout {

	private FrameLayout mContentLayout;

	private List<StateTabInfo> mTabInfos;

	/**
	 * A tag with no entry here is ignored by selectTab and by showTabNewNumber.
	 */
	private final Map<String, View> mTabViews = new HashMap<String, View>();

	/**
	 * Filled together with mStateViews on a tab's first selection and cleared together on detach.
	 * A tag without an entry was either never selected or its createTabState returned null.
	 */
	private final Map<String, ActivityState> mTabStates = new HashMap<String, ActivityState>();

	private final Map<String, View> mStateViews = new HashMap<String, View>();

	private StateManager mStateManager;

	/**
	 * Null until the first selection, and null again after detach.
	 */
	private String mCurrentTag;

	/**
	 * Set only by this view's onResume/onPause. It decides whether switching tabs also pauses and
	 * resumes the states.
	 */
	private boolean mIsResumed;

	public TabHostView(Context context) {
		super(context);
		init(context);
	}

	public TabHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.lib_tabhost_layout, this);
		mContentLayout = (FrameLayout) findViewById(R.id.home_tab_content);
		LinearLayout tabLayout = (LinearLayout) findViewById(R.id.tab_root);
		// Called from the constructor, so fields that a subclass assigns in its own constructor
		// are not yet set when this runs.
		mTabInfos = getTabInfos();
		for (final StateTabInfo info : mTabInfos) {
			View tabView = inflater.inflate(R.layout.lib_tab_item_layout, tabLayout, false);
			tabView.setBackgroundDrawable(info.getTabBackground());
			((ImageView) tabView.findViewById(R.id.home_tab_item_imageview)).setImageDrawable(info.getTabDrawable());
			TextView textView = (TextView) tabView.findViewById(R.id.home_tab_item_textview);
			textView.setText(info.getText());
			if (info.getTextColor() != null) {
				textView.setTextColor(info.getTextColor());
			}
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(info.getTag());
				}
			});
			tabLayout.addView(tabView);
			mTabViews.put(info.getTag(), tabView);
		}
	}

	/**
	 * 创建标签对应的页面，返回 null 表示该标签没有页面。
	 */
	protected abstract ActivityState createTabState(String tag);

	/**
	 * The tabs in display order; read once, while the view is being constructed.
	 */
	protected abstract List<StateTabInfo> getTabInfos();

	/**
	 * The tab states run in this manager's activity. The first tab is selected here.
	 */
	public void setActivityContext(StateManager stateManager) {
		mStateManager = stateManager;
		// Only a call made while nothing is selected picks a tab. An empty tab list leaves nothing
		// selected.
		if (mCurrentTag == null && !mTabInfos.isEmpty()) {
			selectTab(mTabInfos.get(0).getTag());
		}
	}

	public void selectTab(String tag) {
		// Reselecting the current tab, or passing an unknown tag, changes nothing.
		if (TextUtils.equals(tag, mCurrentTag) || !mTabViews.containsKey(tag)) {
			return;
		}
		if (mCurrentTag != null) {
			ActivityState current = mTabStates.get(mCurrentTag);
			if (current != null) {
				if (mIsResumed) {
					current.onPause();
				}
				// Relies on mStateViews holding an entry for every key in mTabStates.
				mStateViews.get(mCurrentTag).setVisibility(View.GONE);
			}
			mTabViews.get(mCurrentTag).setSelected(false);
		}
		// The tag becomes current and its tab is marked selected even when createTabState returns
		// null below. In that case the frame shows no state, because the previous one was already
		// hidden.
		mCurrentTag = tag;
		mTabViews.get(tag).setSelected(true);

		ActivityState state = mTabStates.get(tag);
		if (state == null) {
			state = createTabState(tag);
			if (state == null) {
				return;
			}
			state.setActivityContext(mStateManager);
			// Tab states get no arguments and no saved state. createView only inflates with
			// mContentLayout as parent, so the view is added explicitly on the next lines.
			state.onCreate(null, null);
			View view = state.createView(mContentLayout, null);
			mContentLayout.addView(view);
			mTabStates.put(tag, state);
			mStateViews.put(tag, view);
		}
		mStateViews.get(tag).setVisibility(View.VISIBLE);
		// While the host is paused, a new state is created but not resumed; the next onResume
		// resumes it.
		if (mIsResumed) {
			state.onResume();
		}
	}

	/**
	 * 在选项卡上显示提示：num 大于 0 显示数字，等于 0 显示小红点，小于 0 隐藏。
	 */
	public void showTabNewNumber(String tag, int num) {
		View tabView = mTabViews.get(tag);
		if (tabView == null) {
			return;
		}
		View newDot = tabView.findViewById(R.id.home_tab_item_new);
		TextView newNum = (TextView) tabView.findViewById(R.id.home_tab_item_new_num);
		// For example, num 5 shows "5" and hides the dot, while num -1 hides both.
		if (num > 0) {
			newNum.setText(String.valueOf(num));
			newNum.setVisibility(View.VISIBLE);
			newDot.setVisibility(View.GONE);
		} else if (num == 0) {
			newNum.setVisibility(View.GONE);
			newDot.setVisibility(View.VISIBLE);
		} else {
			newNum.setVisibility(View.GONE);
			newDot.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike StateManager.resume, this does not check the previous flag, so a second call resumes
	 * the current state again.
	 */
	public void onResume() {
		mIsResumed = true;
		// Before the first selection mCurrentTag is null, and the lookup finds no state unless one
		// is stored under a null tag.
		ActivityState current = mTabStates.get(mCurrentTag);
		if (current != null) {
			current.onResume();
		}
	}

	public void onPause() {
		mIsResumed = false;
		ActivityState current = mTabStates.get(mCurrentTag);
		if (current != null) {
			current.onPause();
		}
	}

	/**
	 * The host view is removed when its state is destroyed; the tab states are destroyed with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pausing first keeps the order pause-then-destroy for the current state.
		if (mIsResumed) {
			onPause();
		}
		// Every created state is destroyed, not only the current one.
		for (ActivityState state : mTabStates.values()) {
			state.onDestroy();
		}
		mTabStates.clear();
		mStateViews.clear();
		mContentLayout.removeAllViews();
		// Clearing the tag lets a later setActivityContext select the first tab again.
		mCurrentTag = null;
	}
}
