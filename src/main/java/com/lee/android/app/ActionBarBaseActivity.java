/*
 * onCreate inflates the root layout, makes it the window's content and wires the action bar inside
 * it. Taps on the bar's left zone, menu items and menu updates go to overridable hooks whose
 * defaults do nothing or go back. A subclass must call super.onCreate before setContentView,
 * because the root container is only set there. An optional context action bar shares the bar's
 * container and is swapped in and out with animations. Intent extras can set the bar colour and
 * left title, the menu key toggles the bar's menu, and pausing dismisses that menu.
 */
package com.lee.android.app;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lee.android.R;
import com.lee.android.app.ActionBar.ActionBarTemplate;
import com.lee.android.ui.menu.Menu;
import com.lee.android.ui.menu.MenuItem;

import java.util.List;

/**
 * Activity that wraps its content in the shared action bar layout; the activity twin of
 * ActionBarBaseState. The bar is built in onCreate, and setContentView places the content below
 * it (or under it in HOVER mode).
 */
public class ActionBarBaseActivity extends BaseActivity implements ActionBarInterface {

	/**
	 * TOP lays the content out below the action bar; HOVER lets it fill the whole screen with the
	 * bar drawn over it.
	 */
	public enum ActionBarMode {
		TOP, HOVER,
	}

	/**
	 * Stored even before onCreate, when the container is still null, so initActionBar applies a
	 * showActionBar call made earlier.
	 */
	private boolean mActionBarVisible = true;

	/**
	 * Read in setContentView, so setActionBarMode has to be called before it.
	 */
	private ActionBarMode mActionBarMode = ActionBarMode.TOP;

	/**
	 * FrameLayout holding the action bar and, stacked over it, the context action bar;
	 * showActionBar hides the whole container.
	 */
	private FrameLayout mActionBarContainer;

	private View mActionBarShadow;

	/**
	 * Null when onCreateContextActionBar returns null; the open and close methods then do nothing.
	 */
	private View mContextActionBar;

	private ActionBar mActionBar;

	/**
	 * Root of the inflated layout and the window's real content; content and extra views are added
	 * to it with RelativeLayout params.
	 */
	private ViewGroup mRootContainer;

	/**
	 * Tracked so the next setContentView can remove it.
	 */
	private View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.lib_action_bar_activity_layout, null);
		// The super call is needed here: this class's own setContentView adds views into
		// mRootContainer, which is the very view being set.
		super.setContentView(mRootContainer);
		// Must run before initContextActionBar, which adds into the container found here, and
		// before initActionBarData, which styles mActionBar.
		initActionBar(mRootContainer);
		initContextActionBar();
		// getExtras is null when the intent carries no extras; initActionBarData then changes
		// nothing.
		initActionBarData(getIntent().getExtras());
	}

	/**
	 * The layout is inflated against the root without attaching, so its root tag's layout
	 * attributes are read, but setContentView(View) then adds it with new params of its own.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Goes through setContentView(View), so subclasses that override it see every content view.
		setContentView(getLayoutInflater().inflate(layoutResID, mRootContainer, false));
	}

	@Override
	public void setContentView(View view) {
		// A later call replaces the earlier content; the bar stays.
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = view;
		// Both dimensions match the parent; with the BELOW rule the content fills what is left
		// under the bar.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Same placement as ActionBarBaseState: TOP (and any other mode) below the bar at index 1,
		// HOVER at index 0 under the bar.
		if (mActionBarMode == ActionBarMode.HOVER) {
			// A child at index 0 is drawn first, so the bar, drawn later, lies over the content.
			mRootContainer.addView(view, 0, params);
		} else {
			params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
			mRootContainer.addView(view, 1, params);
		}
	}

	public ViewGroup getRootContainer() {
		return mRootContainer;
	}

	private void initActionBar(final View parent) {
		mActionBarShadow = parent.findViewById(R.id.title_shadow);
		mActionBarContainer = (FrameLayout) parent.findViewById(R.id.title_bar_container);
		mActionBar = (ActionBar) parent.findViewById(R.id.common_title_bar);
		mActionBar.setLeftTitleInvalidate(true);
		mActionBar.setLeftTitle(getResources().getString(R.string.action_bar_back));
		mActionBar.setTitleAlignment(ActionBar.TEXT_ALIGN_CENTER);
		// The activity's label; a screen's own setActionBarTitle in onCreate replaces it.
		mActionBar.setTitle(getTitle().toString());
		mActionBar.setTemplate(ActionBarTemplate.BALCK_TITLE_TEMPLATE);
		// The left zone goes through onActionBarBackPressed, whose default calls onBackPressed and
		// so also plays that method's transition.
		mActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onActionBarBackPressed();
			}
		});

		// Menu item taps and menu updates are forwarded to hooks that do nothing unless
		// overridden.
		mActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {

			public void onClick(MenuItem item) {
				onOptionsMenuItemSelected(item);
			}
		});

		mActionBar.setOnMenuItemsUpdateListener(new Menu.OnMenuItemsUpdateListener() {

			public void onMenuItemUpdated(List<MenuItem> inItems) {
				onUpdateOptionsMenuItems(inItems);
			}
		});

		// 为actionBar关联menu
		onCreateOptionsMenuItems(mActionBar);

		// 设置actionBar初始化可见性
		showActionBar(mActionBarVisible);
	}

	private void initContextActionBar() {
		mContextActionBar = onCreateContextActionBar();
		if (mContextActionBar != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Added after the bar at full size, so it covers the bar's area inside the container;
			// it stays hidden until openContextActionBar.
			mActionBarContainer.addView(mContextActionBar, new FrameLayout.LayoutParams(width, height));
			mContextActionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the same extras as ActionBarBaseState, here from the starting intent.
	 */
	private void initActionBarData(Bundle bundle) {
		// 设置actionBar背景
		if (bundle != null) {
			// The int colour wins: the string colour key is read only when no int colour is
			// present.
			if (bundle.containsKey(ActionBarBaseState.EXTRA_ACTIONBAR_BACKGROUND_COLOR)) {
				int color = bundle.getInt(ActionBarBaseState.EXTRA_ACTIONBAR_BACKGROUND_COLOR, 0);
				setActionBarBackgroundColor(color);
			} else if (bundle.containsKey(ActionBarBaseState.EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING)) {
				String colorStr = bundle.getString(ActionBarBaseState.EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING);
				if (!TextUtils.isEmpty(colorStr)) {
					try {
						// parseColor takes forms such as "#FF0000"; an unknown string throws
						// IllegalArgumentException, which is caught and printed, leaving the
						// colour as it was.
						int color = Color.parseColor(colorStr);
						setActionBarBackgroundColor(color);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			// An empty left title is ignored, keeping the back label set in initActionBar.
			if (bundle.containsKey(ActionBarBaseState.EXTRA_ACTIONBAR_LEFT_TITLE)) {
				String title = bundle.getString(ActionBarBaseState.EXTRA_ACTIONBAR_LEFT_TITLE);
				if (!TextUtils.isEmpty(title)) {
					mActionBar.setLeftTitle(title);
				}
			}
		}
	}

	/**
	 * 改变actionbar背景
	 *
	 * @param resid 背景资源
	 * @param template ActionBar样式
	 */
	public void setActionBarBackground(int resid, ActionBarTemplate template) {
		// Before onCreate mActionBar is null and the call is ignored.
		if (null != mActionBar) {
			mActionBar.setTemplate(template);
			mActionBar.setBackgroundResource(resid);
		}
	}

	/**
	 * 功能描述：使用这个接口来改变actionBar的背景颜色
	 */
	public void setActionBarBackgroundColor(int color) {
		if (null != mActionBar) {
			// As in ActionBarBaseState: 0 and -1 keep the template, any other colour gets white text.
			if (color == Color.TRANSPARENT || color == Color.WHITE) {
				mActionBar.setBackgroundColor(color);
			} else {
				// For example Color.RED switches to the white-title template; a later TRANSPARENT
				// or WHITE call does not switch the template back.
				mActionBar.setTemplate(ActionBarTemplate.WHITE_TITLE_TEMPLATE);
				mActionBar.setBackgroundColor(color);
			}
		}
	}

	/**
	 * 获取actionBar
	 */
	public ActionBar getBdActionBar() {
		return mActionBar;
	}

	/**
	 * Called right after the context bar is shown or hidden; with animation this happens as the
	 * animations start, not when they end.
	 */
	public void onContextActionBarVisibleChanged(boolean isShow) {

	}

	/**
	 * These four title setters need onCreate to have run, since mActionBar is only set there.
	 */
	@Override
	public void setActionBarTitle(String title) {
		mActionBar.setTitle(title);
	}

	@Override
	public void setActionBarTitle(int resid) {
		mActionBar.setTitle(resid);
	}

	@Override
	public void setActionBarSubTitle(String subtitle) {
		mActionBar.setSubTitle(subtitle);
	}

	@Override
	public void setActionBarSubTitle(int resid) {
		mActionBar.setSubTitle(resid);
	}

	@Override
	public void showActionBar(boolean show) {
		mActionBarVisible = show;
		if (mActionBarContainer != null) {
			// Hiding the container hides the context action bar inside it as well.
			mActionBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (mActionBarShadow != null) {
			mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void showActionBarShadow(boolean show) {
		// Only the shadow changes; a later showActionBar call sets the shadow's visibility again.
		if (mActionBarShadow != null) {
			mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void openContextActionBar() {
		openContextActionBar(true);
	}

	@Override
	public void openContextActionBar(boolean isAnim) {
		if (null != mContextActionBar) {
			if (!isAnim) {
				mContextActionBar.setVisibility(View.VISIBLE);
				// Only the bar itself is hidden; the container stays visible because the context
				// bar lives in it.
				mActionBar.setVisibility(View.GONE);
				onContextActionBarVisibleChanged(true);
			} else {
				// Both animations use the platform's short animation time, so the fade and the
				// context bar's animation run side by side.
				int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
				Animation animActionBar = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
				animActionBar.setInterpolator(new AccelerateInterpolator());
				animActionBar.setDuration(duration);
				animActionBar.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The bar is hidden only when its fade ends; hiding it at once would cut
						// the fade off.
						mActionBar.setVisibility(View.GONE);
					}
				});
				mActionBar.startAnimation(animActionBar);
				Animation animContextActionBar = AnimationUtils.loadAnimation(this, R.anim.lib_context_action_bar_in);
				animContextActionBar.setDuration(duration);
				// Made visible before its animation starts, since a GONE view draws nothing.
				mContextActionBar.setVisibility(View.VISIBLE);
				mContextActionBar.startAnimation(animContextActionBar);
				onContextActionBarVisibleChanged(true);
			}
		}
	}

	@Override
	public void closeContextActionBar() {
		closeContextActionBar(true);
	}

	@Override
	public void closeContextActionBar(boolean isAnim) {
		if (null != mContextActionBar) {
			if (!isAnim) {
				mActionBar.setVisibility(View.VISIBLE);
				mContextActionBar.setVisibility(View.GONE);
				onContextActionBarVisibleChanged(false);
			} else {
				int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
				Animation animActionBar = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
				animActionBar.setInterpolator(new AccelerateInterpolator());
				animActionBar.setDuration(duration);
				// Shown before it fades in, the reverse of opening.
				mActionBar.setVisibility(View.VISIBLE);
				mActionBar.startAnimation(animActionBar);
				Animation animContextActionBar = AnimationUtils.loadAnimation(this, R.anim.lib_context_action_bar_out);
				animContextActionBar.setDuration(duration);
				animContextActionBar.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Hidden only after its out-animation ends, so the animation stays
						// visible.
						mContextActionBar.setVisibility(View.GONE);
					}
				});
				mContextActionBar.startAnimation(animContextActionBar);
				onContextActionBarVisibleChanged(false);
			}
		}
	}

	@Override
	public View onCreateContextActionBar() {
		// No context action bar by default; a subclass returns its view here, and onCreate calls
		// this once.
		return null;
	}

	@Override
	public void onActionBarBackPressed() {
		onBackPressed();
	}

	@Override
	public void onCreateOptionsMenuItems(ActionBar actionBar) {

	}

	@Override
	public void onUpdateOptionsMenuItems(List<MenuItem> inItems) {

	}

	@Override
	public void onOptionsMenuItemSelected(MenuItem item) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// When toggleMenu returns false, the key goes on to the normal handling.
			if (null != mActionBar && mActionBar.toggleMenu()) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super.onBackPressed, replacing the default transition for this exit.
		overridePendingTransition(R.anim.lib_slide_in_from_left, R.anim.lib_slide_out_to_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An open menu is not left showing when the activity comes back.
		if (mActionBar != null) {
			mActionBar.dismissMenu();
		}
	}

	@Override
	public void onKeyboardPopup(boolean show) {

	}

	@Override
	public void setActionBarMode(ActionBarMode mode) {
		this.mActionBarMode = mode;
	}

	@Override
	public void setStatusBarTintEnabled(boolean enabled) {
		mActionBar.setSystemBarTintManager(getSystemBarTintManager());
		mActionBar.setStatusBarTintEnabled(enabled);
	}

	@Override
	public void setStatusBarTintColor(int color) {
		mActionBar.setSystemBarTintManager(getSystemBarTintManager());
		mActionBar.setStatusBarTintColor(color);
	}

	/**
	 * The view is added full size below the title bar, over the content; one that already has a
	 * parent is moved.
	 */
	@Override
	public void addExtraView(View view) {
		if (view != null) {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
			// Appended after all other children, so it is drawn over the content; a null view is
			// ignored.
			mRootContainer.addView(view, params);
		}
	}
}
