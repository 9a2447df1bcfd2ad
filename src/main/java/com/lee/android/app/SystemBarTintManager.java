package com.lee.android.app;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar area of an activity: the window is made translucent under the status bar
 * and a coloured view of the status bar's height is laid over the top of the decor view.
 */
public class SystemBarTintManager {

	private final Activity mActivity;

	private View mStatusBarTintView;

	private boolean mStatusBarTintEnabled;

	/**
	 * 创建实例。系统不支持半透明状态栏（Android 4.4 以下）时返回 null。
	 */
	public static SystemBarTintManager newInstance(Activity activity) {
		// FLAG_TRANSLUCENT_STATUS exists only from KITKAT, so older systems get null and callers
		// have to check for it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return null;
		}
		return new SystemBarTintManager(activity);
	}

	private SystemBarTintManager(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Turns the tint on or off. While it is on, the content is laid out under the status bar, so
	 * the views at the top have to leave room for it (see BaseActivity.getStatusBarHeight).
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
		Window window = mActivity.getWindow();
		if (enabled) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			createStatusBarTintViewIfNeed();
			// The tint view is created on first use, so enabling works without a colour set first.
			mStatusBarTintView.setVisibility(View.VISIBLE);
		} else {
			// Clearing the flag gives the status bar area back to the system, so the tint view is
			// hidden too.
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (mStatusBarTintView != null) {
				mStatusBarTintView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The colour is kept on the tint view, so it also applies once the tint is enabled later.
	 */
	public void setStatusBarTintColor(int color) {
		createStatusBarTintViewIfNeed();
		mStatusBarTintView.setBackgroundColor(color);
	}

	private void createStatusBarTintViewIfNeed() {
		if (mStatusBarTintView == null) {
			// Added to the decor view rather than the content, so it sits at the window's top
			// whatever the content's layout.
			ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
			mStatusBarTintView = new View(mActivity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, BaseActivity.getStatusBarHeight(mActivity));
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// A view created by setStatusBarTintColor before the tint is enabled stays hidden
			// until it is.
			mStatusBarTintView.setVisibility(mStatusBarTintEnabled ? View.VISIBLE : View.GONE);
			// Added last, so it draws above the decor view's other children.
			decorView.addView(mStatusBarTintView);
		}
	}
}
