/*
 * Holds the description of one tab for TabHostView. Every setter returns the same instance, so a
 * tab can be configured in one chained expression.
 */
package com.lee.android.ui.tabhost;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * 选项卡的描述：标签、文字、图标、背景和文字颜色。setter 可以链式调用。
 */
public class StateTabInfo {

	/**
	 * TabHostView keys its tab views and tab states by this tag, so tags should differ across
	 * tabs. A duplicate tag overwrites the earlier tab's entry in those maps.
	 */
	private String mTag;

	private String mText;

	private Drawable mTabBackground;

	private Drawable mTabDrawable;

	/**
	 * Optional: when null, TabHostView leaves the text view's own color in place.
	 */
	private ColorStateList mTextColor;

	public String getTag() {
		return mTag;
	}

	public StateTabInfo setTag(String tag) {
		mTag = tag;
		return this;
	}

	public String getText() {
		return mText;
	}

	public StateTabInfo setText(String text) {
		mText = text;
		return this;
	}

	public Drawable getTabBackground() {
		return mTabBackground;
	}

	public StateTabInfo setTabBackground(Drawable tabBackground) {
		mTabBackground = tabBackground;
		return this;
	}

	public Drawable getTabDrawable() {
		return mTabDrawable;
	}

	public StateTabInfo setTabDrawable(Drawable tabDrawable) {
		mTabDrawable = tabDrawable;
		return this;
	}

	public ColorStateList getTextColor() {
		return mTextColor;
	}

	public StateTabInfo setTextColor(ColorStateList textColor) {
		mTextColor = textColor;
		return this;
	}
}
