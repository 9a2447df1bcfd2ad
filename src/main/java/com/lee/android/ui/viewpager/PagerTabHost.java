/*
 * Combines a text tab bar, a sliding indicator and a ViewPager from one inflated layout. addTab
 * only collects tabs, and layoutTabs turns them into views, so tabs added later stay hidden until
 * it runs again. A page selection marks its tab and is forwarded to the optional listener. Scroll
 * callbacks move the indicator by a fractional tab position. A tab click only sets the pager's
 * current item and leaves the bar to the pager's callbacks.
 */
package com.lee.android.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.android.R;

import java.util.ArrayList;

/**
 * 顶部是一排标签、下面是ViewPager的容器：点击标签切换页面，滑动页面时选中对应的标签，
 * 标签下的指示条跟着页面移动。
 */
public class PagerTabHost extends LinearLayout {

	/**
	 * 页面切换的监听。
	 */
	public interface OnTabHostChangeListener {

		public void onPageScrollStateChanged(int state);

		public void onPageSelected(int position);
	}

	private ArrayList<PagerTab> mTabs = new ArrayList<PagerTab>();
	private LinearLayout mTabBar;
	private View mIndicator;
	private ViewPager mViewPager;
	private OnTabHostChangeListener mTabChangeListener;
	/**
	 * Kept so that layoutTabs can reapply the selection after rebuilding the bar.
	 */
	private int mSelectedIndex;
	/** 指示条所在的位置，以标签为单位，滑动中是小数 */
	private float mIndicatorPosition;

	public PagerTabHost(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lib_viewpager_tab_layout, this);
		mTabBar = (LinearLayout) findViewById(R.id.pager_tab_bar);
		mIndicator = findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				if (mTabChangeListener != null) {
					mTabChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// For example, halfway from page 1 to page 2 gives 1.5, placing the indicator one
				// and a half tab widths from the left.
				moveIndicator(position + positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mTabChangeListener != null) {
					mTabChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void addTab(PagerTab tab) {
		mTabs.add(tab);
	}

	/**
	 * 按加入的标签生成标签栏。
	 */
	public void layoutTabs() {
		mTabBar.removeAllViews();
		for (int i = 0; i < mTabs.size(); i++) {
			final int index = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(mTabs.get(i).getTitle());
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.pager_tab_item_textsize));
			tabView.setTextColor(getResources().getColorStateList(R.color.lib_tab_text_color_selector));
			tabView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives each tab an equal share of the bar.
			mTabBar.addView(tabView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mSelectedIndex);
	}

	/**
	 * 选中标签（不切换页面）。
	 */
	public void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabBar.getChildCount(); i++) {
			// An index outside the children selects no tab but still moves the indicator.
			mTabBar.getChildAt(i).setSelected(i == index);
		}
		moveIndicator(index);
	}

	public void setPagerAdapter(PagerAdapter adapter, int currentItem) {
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(currentItem);
		selectTab(currentItem);
	}

	public void setTabChangeListener(OnTabHostChangeListener listener) {
		mTabChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 指示条和一个标签一样宽
		int tabCount = Math.max(1, mTabs.size());
		// For example, 720 px across 3 tabs gives a 240 px indicator. The max avoids division by
		// zero when there are no tabs. It counts the tab list, so it matches the bar only once
		// layoutTabs has run.
		mIndicator.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) / tabCount;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reapplied after layout, because moves made before the indicator had a width translated
		// it by nothing.
		moveIndicator(mIndicatorPosition);
	}

	private void moveIndicator(float position) {
		mIndicatorPosition = position;
		// Multiplies the position by the indicator's own width, which onMeasure sets to one tab
		// width.
		mIndicator.setTranslationX(position * mIndicator.getWidth());
	}
}
