/*
 * Makes ViewPager see a long run of repeated pages, folding each page number back to a data index
 * before the base class builds or removes the view. A CircularViewPager sets mViewPager in its
 * setAdapter. After each data change, that pager is moved back to the middle round.
 */
package com.lee.android.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * 循环翻页的Adapter：页数是真实页数的LOOP_COUNT倍，每一页映射到第 position % getRealCount() 个数据，
 * 所以子类的onInstantiateItem/onConfigItem收到的都是真实位置。只有一页时不循环。
 */
public abstract class CircularPagerAdapter extends PagerAdapterImpl {

	/**
	 * 每个真实页面重复的次数。ViewPager以 页号 * 页宽 计算滚动位置，次数不能太大以免int溢出。
	 */
	static final int LOOP_COUNT = 10000;

	/** 使用这个Adapter的CircularViewPager，数据变化时由它回到中间位置 */
	CircularViewPager mViewPager;

	/**
	 * 真实的页面数。
	 */
	public abstract int getRealCount();

	@Override
	public int getCount() {
		int realCount = getRealCount();
		// For example, 3 real pages give 30000. A count of 0 or 1 is returned as is, so a single
		// page cannot be swiped.
		return realCount > 1 ? realCount * LOOP_COUNT : realCount;
	}

	/**
	 * 页号对应的真实位置。
	 */
	public int getRealPosition(int position) {
		int realCount = getRealCount();
		// The check avoids division by zero for an empty set. For example, page 14999 with 3 real
		// pages is real position 2.
		return realCount > 0 ? position % realCount : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, getRealPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base class keys views by this folded position, so pages with the same real index
		// share one slot.
		super.destroyItem(container, getRealPosition(position), object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后所有页面重新创建，显示新的数据
		return POSITION_NONE;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (mViewPager != null) {
			mViewPager.moveToMiddle();
		}
	}

	/**
	 * 中间一轮的第一页，从这里向前向后都可以翻页。
	 */
	int getMiddlePosition() {
		int count = getCount();
		int realCount = getRealCount();
		if (realCount <= 1) {
			return 0;
		}
		// For example, with 3 pages: count 30000, middle 15000, 15000 % 3 = 0, giving page 15000,
		// which is real position 0.
		int middle = count / 2;
		return middle - middle % realCount;
	}

	@Override
	protected abstract View onInstantiateItem(ViewGroup container, int position);

	@Override
	protected abstract void onConfigItem(View convertView, int position);
}
