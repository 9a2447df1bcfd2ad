/*
 * Shows the menu's items in a focusable popup window anchored to a view, one inflated row per item
 * with an optional icon, a title and a checked mark. The popup and its layout are created on the
 * first show and then reused. Each show refreshes the items through the update listener, rebuilds
 * the rows and places the popup where setShowAtLocation said. While the popup shows, any item
 * change rebuilds the rows. A row click dismisses the popup before calling the click listener.
 */
package com.lee.android.ui.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.android.R;

/**
 * ActionBar 右侧的溢出菜单：点击菜单按钮后在弹出窗口中列出菜单项。
 */
public class OverflowMenu extends Menu {

	private final View mAnchor;

	private LinearLayout mItemsLayout;

	private PopupWindow mPopupWindow;

	/**
	 * Right-top corner with no offset until setShowAtLocation is called.
	 */
	private int mGravity = Gravity.RIGHT | Gravity.TOP;

	private int mX;

	private int mY;

	public OverflowMenu(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
	}

	/**
	 * Where the next show puts the menu, in window coordinates as PopupWindow.showAtLocation takes
	 * them.
	 */
	public void setShowAtLocation(int gravity, int x, int y) {
		mGravity = gravity;
		mX = x;
		mY = y;
	}

	public void toggle() {
		if (isShowing()) {
			dismiss();
		} else {
			show();
		}
	}

	private boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	private void show() {
		if (mPopupWindow == null) {
			mItemsLayout = new LinearLayout(mContext);
			mItemsLayout.setOrientation(LinearLayout.VERTICAL);
			mItemsLayout.setBackgroundResource(R.drawable.lib_overflow_menu_bg);
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.overflow_menu_width);
			// The last argument makes the popup focusable, so it takes key events such as back.
			mPopupWindow = new PopupWindow(mItemsLayout, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background lets a touch outside the menu or the back key dismiss it.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setOutsideTouchable(true);
		}
		// The update listener gets the items first, so their checked state is current when shown.
		notifyMenuSetChanged();
		buildItemViews();
		mPopupWindow.showAtLocation(mAnchor, mGravity, mX, mY);
	}

	@Override
	protected void onMenuChanged() {
		// While hidden, the rows are left as they are; the next show rebuilds them.
		if (isShowing()) {
			buildItemViews();
		}
	}

	private void buildItemViews() {
		// Rows are rebuilt from scratch each time, so item changes need no per-row update.
		mItemsLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (final MenuItem item : mItems) {
			View itemView = inflater.inflate(R.layout.lib_menu_item_layout, mItemsLayout, false);
			ImageView iconView = (ImageView) itemView.findViewById(R.id.menu_item_icon);
			if (item.getIcon() != null) {
				iconView.setImageDrawable(item.getIcon());
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}
			((TextView) itemView.findViewById(R.id.menu_item_text)).setText(item.getTitle());
			itemView.findViewById(R.id.menu_item_selected_icon)
					.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first means the listener runs with the popup already closed.
					dismiss();
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onClick(item);
					}
				}
			});
			mItemsLayout.addView(itemView);
		}
	}
}
