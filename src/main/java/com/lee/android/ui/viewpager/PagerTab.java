/*
 * Holds a tab's title for PagerTabHost; the setter returns the tab for chaining.
 */
package com.lee.android.ui.viewpager;

/**
 * PagerTabHost上的一个标签。
 */
public class PagerTab {

	private String mTitle;

	public PagerTab setTitle(String title) {
		mTitle = title;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}
}
