/*
 * Serves as a base for PagerAdapters whose page objects are the page views themselves.
 * instantiateItem creates a view, fills it, adds it to the container and records it by position.
 * destroyItem removes it, and isViewFromObject matches by identity.
 */
package com.lee.android.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 以View作为页面的PagerAdapter：子类创建页面View并配置其内容，
 * 已加入ViewPager的页面可按位置取回。
 */
public abstract class PagerAdapterImpl extends PagerAdapter {

	/** 当前已加入ViewPager的页面，按位置存放 */
	private SparseArray<View> mViews = new SparseArray<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Creation and configuration are separate hooks: a subclass builds the layout in one and
		// binds data in the other.
		View view = onInstantiateItem(container, position);
		onConfigItem(view, position);
		container.addView(view);
		mViews.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removes the entry only if it still holds this view, so when two pages share a position
		// key the newer view stays recorded.
		if (mViews.get(position) == object) {
			mViews.remove(position);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 返回该位置上已加入ViewPager的页面，还未创建时返回null。
	 */
	public View getCurrentView(int position) {
		return mViews.get(position);
	}

	/**
	 * 创建该位置的页面View（不需要加入container）。
	 */
	protected abstract View onInstantiateItem(ViewGroup container, int position);

	/**
	 * 把该位置的数据设置到页面View上。
	 */
	protected abstract void onConfigItem(View convertView, int position);
}
