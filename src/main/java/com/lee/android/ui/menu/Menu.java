/*
 * Keeps an ordered list of menu items. After every change to the list, an update listener may
 * adjust the items before the subclass's onMenuChanged redraws them. Items are added directly or
 * built from a title and an optional icon, and lookup and removal go by item id. Subclasses build
 * and wire their views from mItems and mOnItemClickListener.
 */
package com.lee.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单的基类：保存菜单项和监听器，具体的显示由子类实现。
 */
public abstract class Menu {

	protected final Context mContext;

	/**
	 * Insertion order is display order, and ids are not checked for duplicates.
	 */
	protected final List<MenuItem> mItems = new ArrayList<MenuItem>();

	protected MenuItem.OnItemClickListener mOnItemClickListener;

	private OnMenuItemsUpdateListener mOnMenuItemsUpdateListener;

	public Menu(Context context) {
		mContext = context;
	}

	public MenuItem add(int itemId, CharSequence title) {
		return add(itemId, title, null);
	}

	/**
	 * Builds an item with no icon and the title read from the string resource.
	 */
	public MenuItem add(int itemId, int titleRes) {
		return add(itemId, mContext.getString(titleRes), null);
	}

	public MenuItem add(int itemId, CharSequence title, Drawable icon) {
		MenuItem item = new MenuItem(mContext, itemId, title, icon);
		addMenuItem(item);
		return item;
	}

	public MenuItem add(int itemId, int titleRes, int iconRes) {
		MenuItem item = new MenuItem(mContext, itemId, mContext.getString(titleRes), iconRes);
		addMenuItem(item);
		return item;
	}

	public void addMenuItem(MenuItem item) {
		mItems.add(item);
		notifyMenuSetChanged();
	}

	public void removeItem(int itemId) {
		// Only the first item with this id is removed. An unknown id changes nothing and sends no
		// notification.
		int index = findItemIndex(itemId);
		if (index >= 0) {
			mItems.remove(index);
			notifyMenuSetChanged();
		}
	}

	public void removeAllItems() {
		mItems.clear();
		notifyMenuSetChanged();
	}

	/**
	 * Linear search that returns the first match, or -1.
	 */
	public int findItemIndex(int itemId) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getItemId() == itemId) {
				return i;
			}
		}
		return -1;
	}

	public MenuItem findItem(int itemId) {
		int index = findItemIndex(itemId);
		return index >= 0 ? mItems.get(index) : null;
	}

	public void setOnMenuItemClickListener(MenuItem.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnMenuItemsUpdateListener(OnMenuItemsUpdateListener listener) {
		mOnMenuItemsUpdateListener = listener;
	}

	/**
	 * The item list changed: the update listener may adjust the items (e.g. their checked state)
	 * before the menu redraws them.
	 */
	public void notifyMenuSetChanged() {
		if (mOnMenuItemsUpdateListener != null) {
			// The listener gets the menu's own list, so changes it makes show in the redraw that
			// follows.
			mOnMenuItemsUpdateListener.onMenuItemUpdated(mItems);
		}
		onMenuChanged();
	}

	/**
	 * One item changed (title, icon or checked state); the menu redraws.
	 */
	public void notifyMenuItemUpdated(MenuItem item) {
		// The item argument is not used; the whole menu redraws.
		onMenuChanged();
	}

	/**
	 * Redraws the items if the menu is showing.
	 */
	protected abstract void onMenuChanged();

	public interface OnMenuItemsUpdateListener {
		public void onMenuItemUpdated(List<MenuItem> items);
	}
}
