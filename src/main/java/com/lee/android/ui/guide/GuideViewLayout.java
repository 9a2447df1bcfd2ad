/*
 * Inflates a pager with a dot indicator and makes the indicator the pager's page-change listener,
 * so the dots follow swipes. setGuideViews copies the given list into a new list, installs an
 * adapter that returns the stored views by position, and sets the indicator to the same count.
 * setPointDrawable passes the dot images straight to the indicator.
 */
package com.lee.android.ui.guide;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lee.android.R;
import com.lee.android.ui.viewpager.PagerAdapterImpl;
import com.lee.android.ui.viewpager.PointPageIndicator;
import com.lee.android.utils.DensityUtils;

import java.util.ArrayList;

/**
 * 引导页：可左右滑动的几页引导，底部的圆点指示当前页。
 */
public class GuideViewLayout extends FrameLayout {

	/** 圆点间距，dp */
	private static final int POINT_MARGIN_DP = 8;

	private ViewPager mViewPager;
	private PointPageIndicator mIndicator;
	private ArrayList<View> mGuideViews = new ArrayList<View>();

	public GuideViewLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.lib_guide_layout, this);
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mIndicator = (PointPageIndicator) findViewById(R.id.guide_viewpager_indicator);
		// Dot spacing is converted from dp to pixels for the device's density.
		mIndicator.setPointMargin(DensityUtils.dip2px(context, POINT_MARGIN_DP));
		mViewPager.setOnPageChangeListener(mIndicator);
	}

	/**
	 * 设置引导的各页，每个View是一页。
	 */
	public void setGuideViews(ArrayList<View> views) {
		// A new list is made, so later adds or removals on the caller's list do not change the
		// page count the adapter reports.
		mGuideViews = new ArrayList<View>(views);
		mViewPager.setAdapter(new PagerAdapterImpl() {

			@Override
			public int getCount() {
				return mGuideViews.size();
			}

			@Override
			protected View onInstantiateItem(ViewGroup container, int position) {
				return mGuideViews.get(position);
			}

			@Override
			protected void onConfigItem(View convertView, int position) {
			}
		});
		// The dot count matches the number of pages.
		mIndicator.setPointCount(mGuideViews.size());
	}

	/**
	 * 设置圆点的普通和选中图片。
	 */
	public void setPointDrawable(int normalResId, int selectedResId) {
		mIndicator.setPointDrawableResId(normalResId, selectedResId);
	}
}
