/*
 * A custom title bar that inflates a fixed layout into itself and drives a left zone (back image
 * or left title text), a left or centered title with an optional subtitle, and menu items on the
 * right. Items marked always-show become inline image or text views in a horizontal zone. All
 * other items go into an OverflowMenu that is created on first use and anchored to the right menu
 * button, which toggles it on click. Inline item clicks and the overflow menu both report to the
 * listener held in mOnItemClickListener. A gesture detector on the bar's touch events reports
 * double taps, and an optional SystemBarTintManager with status-bar-height top padding supports a
 * tinted status bar.
 */
package com.lee.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lee.android.R;
import com.lee.android.ui.menu.Menu;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.ui.menu.OverflowMenu;
import com.lee.android.utils.DensityUtils;
import com.lee.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends RelativeLayout {
	private TextView mTitleView;
	private TextView mTitleViewCenter;
	private TextView mSubTitleViewCenter;
	private View mRightMenu;
	private ImageView mRightMenuImageView;
	/**
	 * Items routed to the inline zone by addMenuItem; they are not in the overflow menu, so
	 * findItem, findItemIndex and removeItem never see them.
	 */
	private ArrayList<MenuItem> mAlwaysShowMenuItems = new ArrayList<MenuItem>();
	/**
	 * Null until initMenu runs, and null again after removeAllMenus; every overflow operation
	 * checks for null first.
	 */
	private OverflowMenu mMenu;
	/**
	 * Last value passed to setTitle, kept so setTitleAlignment can re-apply it.
	 */
	private String mTitleText;
	private String mSubTitleText;
	private int mTitleColor;
	private MenuItem.OnItemClickListener mOnItemClickListener;
	private Menu.OnMenuItemsUpdateListener mMenuItemsUpdateListener;
	private ImageView mBackImageView;
	private TextView mLeftSecondView;
	private View mLeftZones;
	private View mRightImgZone;
	private ActionBar.OnDoubleClickListener mDoubleClickListener;
	private SystemBarTintManager mSystemBarTintManager;
	/**
	 * Defaults to 0, which is TEXT_ALIGN_LEFT; setTitle and setSubTitle only act on LEFT and
	 * CENTER.
	 */
	private int mTitleAlignment;
	/**
	 * When true, setTitle recomputes the centered padding and, in center mode, leaves the left
	 * title text untouched.
	 */
	private boolean mIsLeftTitleInvalidate;
	/**
	 * Looked up and made visible when the first always-show item is added.
	 */
	private LinearLayout mMenuZones;

	public ActionBar(Context context) {
		super(context);
		init();
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before init, because init applies mTitleText and mTitleColor through
		// setTitle and setTitleColor.
		this.initAttrs(context, attrs);
		this.init();
	}

	public ActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAttrs(context, attrs);
		this.init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with this as root attaches the layout's children, so the findViewById calls
		// below resolve.
		inflater.inflate(R.layout.lib_action_bar_layout, this);
		mTitleView = (TextView) findViewById(R.id.title_text);
		mBackImageView = (ImageView) findViewById(R.id.left_back_image_view);
		mTitleViewCenter = (TextView) findViewById(R.id.title_text_center);
		mSubTitleViewCenter = (TextView) findViewById(R.id.subtitle_text_center);
		mLeftSecondView = (TextView) findViewById(R.id.left_second_view);
		mLeftZones = findViewById(R.id.titlebar_left_zones);
		mRightImgZone = findViewById(R.id.titlebar_right_zones);
		setTitle(mTitleText);
		setTitleColor(mTitleColor);
		mRightMenu = findViewById(R.id.titlebar_right_menu);
		mRightMenuImageView = (ImageView) findViewById(R.id.titlebar_right_menu_img);
		mRightMenu.setOnClickListener(mOnClickListener);
		setBackgroundColor(getResources().getColor(
				R.color.actionbar_bg_drak_color));
		// The dark background and white back icon give the same look as WHITE_TITLE_TEMPLATE until
		// setTemplate is called.
		setLeftZoneImageSrc(R.drawable.lib_actionbar_back_white);

		final GestureDetector gestureDetector = new GestureDetector(
				getContext(), new GestureListener());

		// The detector's result is returned, and GestureListener.onDown returns true, so the bar
		// keeps receiving the rest of each gesture and can see a second tap.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private void initAttrs(Context context, AttributeSet attrs) {
	}

	public void setRightMenuVisibility(int visibility) {
		mRightMenu.setVisibility(visibility);
	}

	/**
	 * Each add overload creates the overflow menu if needed, shows the right menu button and
	 * returns this for chaining.
	 */
	public ActionBar add(int itemId, CharSequence title) {
		initMenu();
		mMenu.add(itemId, title);
		return this;
	}

	public ActionBar add(int itemId, int titleRes) {
		initMenu();
		mMenu.add(itemId, titleRes);
		return this;
	}

	public ActionBar add(int itemId, CharSequence title, Drawable icon) {
		initMenu();
		mMenu.add(itemId, title, icon);
		return this;
	}

	public ActionBar add(int itemId, int titleRes, int iconRes) {
		initMenu();
		mMenu.add(itemId, titleRes, iconRes);
		return this;
	}

	/**
	 * Only the overflow menu is dropped; inline always-show views stay in place. A later add
	 * builds a fresh OverflowMenu with the current click listener.
	 */
	public ActionBar removeAllMenus() {
		mRightMenu.setVisibility(View.GONE);
		if (mMenu != null) {
			mMenu.removeAllItems();
			mMenu = null;
		}
		return this;
	}

	/**
	 * Items marked always-show get an inline view and never enter the overflow menu; all other
	 * items go to the overflow menu.
	 */
	public ActionBar addMenuItem(MenuItem menuItem) {
		if (menuItem.isAlwaysShow()) {
			initMenuZones(menuItem);
			mAlwaysShowMenuItems.add(menuItem);
		} else {
			initMenu();
			mMenu.addMenuItem(menuItem);
		}
		return this;
	}

	/**
	 * Returns -1 when no overflow menu exists; otherwise the overflow menu's own lookup decides.
	 */
	public int findItemIndex(int itemId) {
		if (mMenu == null) {
			return -1;
		}

		return mMenu.findItemIndex(itemId);
	}

	public MenuItem findItem(int itemId) {
		if (mMenu == null) {
			return null;
		}

		return mMenu.findItem(itemId);
	}

	public void notifyMenuSetChanged() {
		if (mMenu != null) {
			mMenu.notifyMenuSetChanged();
		}
	}

	public ActionBar removeItem(int itemId) {
		if (mMenu != null) {
			mMenu.removeItem(itemId);
		}
		return this;
	}

	private void initMenu() {
		if (mMenu == null) {
			mMenu = new OverflowMenu(mRightMenu);
			mMenu.setOnMenuItemClickListener(mOnItemClickListener);
			// The wrapper reads mMenuItemsUpdateListener when the update arrives, so that listener
			// can be set before or after the menu is created.
			mMenu.setOnMenuItemsUpdateListener(new Menu.OnMenuItemsUpdateListener() {
				@Override
				public void onMenuItemUpdated(List<MenuItem> inItems) {
					if (mMenuItemsUpdateListener != null) {
						mMenuItemsUpdateListener.onMenuItemUpdated(inItems);
					}
				}
			});
		}
		// Runs on every call, so adding an item shows the button again even after
		// setRightMenuVisibility hid it.
		mRightMenu.setVisibility(View.VISIBLE);
	}

	private void initMenuZones(final MenuItem menuItem) {
		if (mMenuZones == null) {
			mMenuZones = (LinearLayout) findViewById(R.id.titlebar_menu_zones);
			mMenuZones.setVisibility(View.VISIBLE);
		}

		// The listener reads mOnItemClickListener at click time, so a listener set later still
		// receives clicks on items added earlier.
		final View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onClick(menuItem);
				}
			}
		};

		Drawable iconDraw = menuItem.getIcon();
		CharSequence title = menuItem.getTitle();

		// An icon takes precedence over the title; an item with both is shown as an image only.
		if (iconDraw != null) {
			View itemView = LayoutInflater.from(
					getContext()).inflate(
					R.layout.lib_action_bar_image_item_layout, mMenuZones,
					false);
			itemView.setBackgroundResource(R.drawable.lib_actionbar_zones_bg_selector);
			itemView.setTag(menuItem);
			itemView.setOnClickListener(clickListener);

			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.action_bar_image_item);
			imageView.setImageDrawable(iconDraw);
			mMenuZones.addView(itemView);
		} else {
			View itemView = LayoutInflater.from(
					getContext()).inflate(
					R.layout.lib_action_bar_text_item_layout, mMenuZones,
					false);
			itemView.setBackgroundResource(R.drawable.lib_actionbar_zones_bg_selector);

			TextView textView = (TextView) itemView
					.findViewById(R.id.action_bar_text_item);
			textView.setText(title);
			itemView.setOnClickListener(clickListener);
			// Text items keep their TextView as the tag so setMenuItemTitleColor can recolor them;
			// icon items are tagged with the MenuItem instead.
			itemView.setTag(textView);
			mMenuZones.addView(itemView);
		}
	}

	private void setMenuZonesItemBackground(int resId) {
		// Skips when no inline item has been added yet, since mMenuZones is then null.
		if (mMenuZones != null && mMenuZones.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < mMenuZones.getChildCount(); i++) {
				View itemView = mMenuZones.getChildAt(i);
				itemView.setBackgroundResource(resId);
			}
		}
	}

	@SuppressLint("RtlHardcoded")
	public boolean toggleMenu() {
		if (mMenu != null) {
			int[] location = new int[2];
			// With RIGHT|TOP gravity, x is the offset from the right edge and y from the top. At
			// density 3, a button at window y 72px that is 144px tall gives y = 72 + 144 + 12 =
			// 228 and x = 18.
			mRightMenu.getLocationInWindow(location);

			int x = Utility.dip2px(getContext(), 6f);
			int y = location[1] + mRightMenu.getHeight()
					+ Utility.dip2px(getContext(), 4f);
			mMenu.setShowAtLocation(Gravity.RIGHT | Gravity.TOP, x, y);
			mMenu.toggle();
			return true;
		} else {
			// Returns false when no overflow menu exists, so clicks on the right menu do nothing
			// in that case.
			return false;
		}
	}

	public void notifyMenuItemUpdated(MenuItem menuItem) {
		// Does nothing without an overflow menu: mMenu stays null until an item that is not always
		// shown has been added, and it is null again after removeAllMenus.
		if (mMenu != null) {
			mMenu.notifyMenuItemUpdated(menuItem);
		}
	}

	public void dismissMenu() {
		if (mMenu != null) {
			mMenu.dismiss();
		}
	}

	/**
	 * Only the title is re-applied; the subtitle keeps its current text until setSubTitle is
	 * called again.
	 */
	public void setTitleAlignment(int alignment) {
		mTitleAlignment = alignment;
		setTitle(mTitleText);
	}

	public void setSubTitle(String subTitle) {
		mSubTitleText = subTitle;
		// Visibility depends only on emptiness, so in left mode the centered subtitle view can
		// stay VISIBLE while its text is cleared.
		if (TextUtils.isEmpty(mSubTitleText)) {
			mSubTitleViewCenter.setVisibility(View.GONE);
		} else {
			mSubTitleViewCenter.setVisibility(View.VISIBLE);
		}
		if (TEXT_ALIGN_CENTER == mTitleAlignment) {
			mSubTitleViewCenter.setText(subTitle);
		} else if (mTitleAlignment == TEXT_ALIGN_LEFT) {
			mSubTitleViewCenter.setText(null);
		}
		invalidate();
	}

	public void setSubTitle(int resid) {
		setSubTitle(getResources().getString(resid));
	}

	public String getSubTitle() {
		return mSubTitleText;
	}

	public void setSubTitleColor(int color) {
		mSubTitleViewCenter.setTextColor(color);
	}

	public void setTitle(final String title) {
		mTitleText = title;

		// The padding update is posted, so it runs after the text changes below.
		if (mIsLeftTitleInvalidate) {
			resetCenterTextViewPadding(title);
		}

		// In center mode the left view is cleared unless mIsLeftTitleInvalidate is set, which
		// keeps text set by setLeftTitle. In left mode the centered view is cleared instead.
		if (TEXT_ALIGN_CENTER == mTitleAlignment) {
			mTitleViewCenter.setText(title);
			if (!mIsLeftTitleInvalidate) {
				mTitleView.setText(null); // set null to mTitleView
			}
		} else if (mTitleAlignment == TEXT_ALIGN_LEFT) {
			mTitleView.setText(title);
			mTitleViewCenter.setText(null); // set null to mTitleViewCenter
		}
		invalidate();
	}

	public void setTitle(int resid) {
		setTitle(getResources().getString(resid));
	}

	public String getTitle() {
		return mTitleText;
	}

	/**
	 * Inline text items are not recolored here; setTemplate calls setMenuItemTitleColor for them.
	 */
	public void setTitleColor(int color) {
		mTitleView.setTextColor(color);
		mTitleViewCenter.setTextColor(color);
		mLeftSecondView.setTextColor(color);
	}

	private void setMenuItemTitleColor(int color) {
		if (mMenuZones != null && mMenuZones.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < mMenuZones.getChildCount(); i++) {
				View itemView = mMenuZones.getChildAt(i);
				Object tag = itemView.getTag();
				if (tag instanceof TextView) {
					TextView textView = (TextView) tag;
					textView.setTextColor(color);
				}
			}
		}
	}

	public void setTitleShadowLayer(float radius, float dx, float dy, int color) {
		mTitleView.setShadowLayer(radius, dx, dy, color);
		mTitleViewCenter.setShadowLayer(radius, dx, dy, color);
	}

	/**
	 * The left second view has its own listener, set through setLeftSecondViewClickListener.
	 */
	public void setLeftZoneOnClickListener(
			View.OnClickListener leftZoneOnClickListener) {
		mTitleView.setOnClickListener(leftZoneOnClickListener);
		mBackImageView.setOnClickListener(leftZoneOnClickListener);
	}

	public void setLeftZoneImageSrc(int resId) {
		Drawable leftDraw = null;
		// A resId of 0 means no drawable: the compound drawable is removed and setImageResource(0)
		// clears the back image.
		if (resId != 0) {
			leftDraw = getResources().getDrawable(resId);
		}
		if (leftDraw != null) {
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// intrinsic size first.
			leftDraw.setBounds(0, 0, leftDraw.getIntrinsicWidth(),
					leftDraw.getIntrinsicHeight());
		}
		mTitleView.setCompoundDrawables(leftDraw, null, null, null);
		mTitleView.setSelected(false);
		mBackImageView.setImageResource(resId);
	}

	public void setBackImageViewShow(boolean show){
		// Only one of the back image and the left title is shown at a time.
		mBackImageView.setVisibility(show?View.VISIBLE:View.GONE);
		mTitleView.setVisibility(show?View.GONE:View.VISIBLE);
	}
	
	public void setLeftZoneImageSelected(boolean selected) {
		mTitleView.setSelected(selected);
	}

	public boolean isLeftZoneImageSelected() {
		return mTitleView.isSelected();
	}

	public void setLeftSecondViewVisibility(int visibility) {
		// The padding is recomputed only on an actual change, because the left zone's width
		// changes with this view.
		if (mLeftSecondView.getVisibility() != visibility) {
			mLeftSecondView.setVisibility(visibility);
			resetCenterTextViewPadding(mTitleText);
		}
	}

	public void setLeftSecondViewClickListener(
			View.OnClickListener leftSecondViewClickListener) {
		mLeftSecondView.setOnClickListener(leftSecondViewClickListener);
	}

	public void setLeftTitleInvalidate(boolean isLeftTitleInvalidate) {
		this.mIsLeftTitleInvalidate = isLeftTitleInvalidate;
	}

	public void setLeftTitle(String leftTitle) {
		mTitleView.setText(leftTitle);
	}

	private void resetCenterTextViewPadding(final String title) {
		// Posted so the measured widths come from a completed layout pass rather than the values
		// before layout.
		post(new Runnable() {

			@Override
			public void run() {
				int diaplayWidth = getMeasuredWidth();
				int leftWidth = mLeftZones.getMeasuredWidth();
				float centerWidth = 0;
				if (TextUtils.isEmpty(title)) {
					centerWidth = 0;
				} else {
					centerWidth = mTitleViewCenter.getPaint().measureText(title);
				}

				// Example: with a 1080px bar and a 200px left zone, 680px is available. A 700px
				// title is padded left by the left zone width and right by the menu width plus
				// 200, which keeps it clear of both sides.
				if (centerWidth > diaplayWidth - leftWidth * 2) {
					mTitleViewCenter.setPadding(mLeftZones.getWidth(),
							mTitleViewCenter.getPaddingTop(),
							mRightMenu.getWidth() + leftWidth,
							mTitleViewCenter.getPaddingBottom());

					// The subtitle reuses the title's top and bottom padding, so both lines get
					// identical horizontal insets.
					mSubTitleViewCenter.setPadding(mLeftZones.getWidth(),
							mTitleViewCenter.getPaddingTop(),
							mRightMenu.getWidth() + leftWidth,
							mTitleViewCenter.getPaddingBottom());
				} else {
					// Both the title and the subtitle are reset to zero horizontal padding.
					mTitleViewCenter.setPadding(0,
							mTitleViewCenter.getPaddingTop(), 0,
							mTitleViewCenter.getPaddingBottom());

					mSubTitleViewCenter.setPadding(0,
							mTitleViewCenter.getPaddingTop(), 0,
							mTitleViewCenter.getPaddingBottom());
				}
			}
		});
	}

	public void setRightMenuImageSrc(int resId) {
		mRightMenuImageView.setImageResource(resId);
	}

	/**
	 * The same selector is applied to five views; inline item backgrounds are handled by
	 * setMenuZonesItemBackground.
	 */
	public void setImgZoneBackgroundResource(int imgZoneBgResId) {
		mTitleView.setBackgroundResource(imgZoneBgResId);
		mBackImageView.setBackgroundResource(imgZoneBgResId);
		mRightImgZone.setBackgroundResource(imgZoneBgResId);
		mLeftSecondView.setBackgroundResource(imgZoneBgResId);
		mRightMenu.setBackgroundResource(imgZoneBgResId);
	}

	public void setTemplate(ActionBar.ActionBarTemplate template) {
		// Any template other than WHITE_TITLE_TEMPLATE gets black text on the light background.
		switch (template) {
		case WHITE_TITLE_TEMPLATE:
			setTitleColor(Color.WHITE);
			setMenuItemTitleColor(Color.WHITE);
			setImgZoneBackgroundResource(R.drawable.lib_actionbar_zones_bg_selector);
			setLeftZoneImageSrc(R.drawable.lib_actionbar_back_white);
			setRightMenuImageSrc(R.drawable.lib_action_bar_menu_normal);
			setBackgroundColor(getResources().getColor(
					R.color.actionbar_bg_drak_color));
			setMenuZonesItemBackground(R.drawable.lib_actionbar_zones_bg_selector);
			break;
		default:
			setTitleColor(Color.BLACK);
			setMenuItemTitleColor(Color.BLACK);
			setImgZoneBackgroundResource(R.drawable.lib_actionbar_zones_bg_selector);
			setLeftZoneImageSrc(R.drawable.lib_actionbar_back_black);
			setRightMenuImageSrc(R.drawable.lib_action_bar_black_menu_normal);
			setBackgroundColor(getResources().getColor(
					R.color.actionbar_bg_light_color));
			setMenuZonesItemBackground(R.drawable.lib_actionbar_zones_bg_selector);
			break;
		}
	}

	public void setOnDoubleClickListener(ActionBar.OnDoubleClickListener l) {
		mDoubleClickListener = l;
	}

	public void setOnMenuItemsUpdateListener(
			Menu.OnMenuItemsUpdateListener onMenuItemsUpdateListener) {
		mMenuItemsUpdateListener = onMenuItemsUpdateListener;
	}

	public void setOnMenuItemClickListener(
			MenuItem.OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
		// An existing overflow menu gets the new listener now; one created later picks it up in
		// initMenu.
		if (mMenu != null) {
			mMenu.setOnMenuItemClickListener(mOnItemClickListener);
		}
	}

	public void setLeftZoneVisible(boolean visible) {
		// INVISIBLE keeps the zone's space, so a centered title does not shift when the left zone
		// is hidden.
		mLeftZones.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setSystemBarTintManager(SystemBarTintManager systemBarTintMgr) {
		mSystemBarTintManager = systemBarTintMgr;
	}

	/**
	 * Does nothing until setSystemBarTintManager is called. When enabled, the top padding of one
	 * status bar height keeps the content below the tinted strip.
	 */
	public void setStatusBarTintEnabled(boolean enable) {
		if (mSystemBarTintManager != null) {
			int paddTop = enable ? getStatusBarHeight(getContext()) : 0;
			setPadding(getPaddingLeft(), paddTop, getPaddingRight(),
					getPaddingBottom());
			mSystemBarTintManager.setStatusBarTintEnabled(enable);
		}
	}

	public void setStatusBarTintColor(int color) {
		if (mSystemBarTintManager != null) {
			mSystemBarTintManager.setStatusBarTintColor(color);
		}
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the platform dimension by name; getIdentifier returns 0 when it is not found.
		int resId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		int px;
		// 根据资源ID获取响应的尺寸值
		if (resId > 0) {
			px = context.getResources().getDimensionPixelSize(resId);
		} else {
			// Fallback when the platform dimension is missing. The result is in pixels, e.g. 75px at
			// density 3.
			px = DensityUtils.dip2px(context, 25f);
		}
		return px;
	}

	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mDoubleClickListener != null) {
				mDoubleClickListener.onDoubleClick(ActionBar.this);
			}
			// The superclass result is returned, so a handled double tap does not change what
			// onTouch returns.
			return super.onDoubleTap(e);
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleMenu();
		}
	};

	public enum ActionBarTemplate {
		/**
		 * Only WHITE_TITLE_TEMPLATE is matched by name in setTemplate; BALCK_TITLE_TEMPLATE falls
		 * to the default branch.
		 */
		WHITE_TITLE_TEMPLATE, BALCK_TITLE_TEMPLATE,
	}

	public interface OnDoubleClickListener {
		public void onDoubleClick(View v);
	}

	/**
	 * Only LEFT and CENTER change which view shows the title; RIGHT only stores the value.
	 */
	public static final int TEXT_ALIGN_LEFT = 0;
	public static final int TEXT_ALIGN_CENTER = 1;
	public static final int TEXT_ALIGN_RIGHT = 2;
}
