/*
 * Lets outside code see folded real positions while ViewPager works with its own page numbers. The
 * constructor registers an internal listener on the superclass once. The overridden
 * setOnPageChangeListener only stores the caller's listener, which then receives positions
 * converted through the adapter. Setting a CircularPagerAdapter links the adapter back to this
 * pager and jumps to the middle round without animation, so there are pages to swipe in both
 * directions.
 */
package com.lee.android.ui.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环翻页的ViewPager，配合CircularPagerAdapter使用：最后一页之后又是第一页。
 * getCurrentItem()和页面监听收到的都是真实位置，getSuperCurrentItem()是ViewPager自己的页号。
 */
public class CircularViewPager extends ViewPager {

	/**
	 * Only one outside listener is held; setting another replaces it.
	 */
	private OnPageChangeListener mOnPageChangeListener;

	/** 把ViewPager的页号换成真实位置后转给外部的监听 */
	private final OnPageChangeListener mRealPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(toRealPosition(position));
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrolled(toRealPosition(position), positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mOnPageChangeListener != null) {
				// Scroll states carry no position, so they pass through unchanged.
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	public CircularViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls the superclass directly, because the override below would only store the listener
		// instead of registering it.
		super.setOnPageChangeListener(mRealPageChangeListener);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof CircularPagerAdapter) {
			((CircularPagerAdapter) adapter).mViewPager = this;
			// Runs after super.setAdapter, so getAdapter already returns this adapter when
			// moveToMiddle reads it.
			moveToMiddle();
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	/**
	 * 当前页的真实位置。
	 */
	@Override
	public int getCurrentItem() {
		return toRealPosition(super.getCurrentItem());
	}

	/**
	 * ViewPager自己的页号，向后翻页时一直增加。
	 */
	public int getSuperCurrentItem() {
		return super.getCurrentItem();
	}

	/**
	 * 不带动画地移到中间一轮的第一页。
	 */
	void moveToMiddle() {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof CircularPagerAdapter) {
			// With 0 or 1 real pages, this goes to page 0.
			setCurrentItem(((CircularPagerAdapter) adapter).getMiddlePosition(), false);
		}
	}

	private int toRealPosition(int position) {
		PagerAdapter adapter = getAdapter();
		if (adapter instanceof CircularPagerAdapter) {
			return ((CircularPagerAdapter) adapter).getRealPosition(position);
		}
		// With any other adapter type, page numbers pass through unchanged.
		return position;
	}
}
