package com.lee.android.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单项：id、标题、可选图标和选中状态。alwaysShow 的项显示在 ActionBar 上，其余进入溢出菜单。
 */
public class MenuItem {

	/**
	 * The id cannot change, and Menu finds and removes items by it.
	 */
	private final int mItemId;

	private CharSequence mTitle;

	private Drawable mIcon;

	private boolean mAlwaysShow;

	private boolean mChecked;

	/**
	 * The icon may be null, which shows no icon.
	 */
	public MenuItem(Context context, int itemId, CharSequence title, Drawable icon) {
		mItemId = itemId;
		mTitle = title;
		mIcon = icon;
	}

	/**
	 * An iconRes of 0 means no icon.
	 */
	public MenuItem(Context context, int itemId, CharSequence title, int iconRes) {
		this(context, itemId, title, iconRes != 0 ? context.getResources().getDrawable(iconRes) : null);
	}

	public int getItemId() {
		return mItemId;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public boolean isAlwaysShow() {
		return mAlwaysShow;
	}

	/**
	 * Must be set before the item is added to the ActionBar, which reads it in addMenuItem.
	 */
	public void setAlwaysShow(boolean alwaysShow) {
		mAlwaysShow = alwaysShow;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		// Setting the state does not redraw the menu. notifyMenuItemUpdated does.
		mChecked = checked;
	}

	public interface OnItemClickListener {
		public void onClick(MenuItem item);
	}
}
