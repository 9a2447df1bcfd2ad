/*
 * Base activity that records itself as the application's top activity while resumed and reports
 * resume and pause to the analytics agent. It can swap in the library's transition animations and
 * offers a lazily created tint manager and loading overlay. The overlay is added to the window's
 * decor view with margins that leave room for the status bar and a 55 dp band above and below.
 */
package com.lee.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.lee.android.R;
import com.lee.android.ui.LoadingView;
import com.lee.android.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends InstrumentedActivity {

	/**
	 * True keeps the system's transitions; false makes startActivity, startActivityForResult and
	 * finish apply the library's animations.
	 */
	protected boolean mUseDefaultPendingTransition = true;
	
	private SystemBarTintManager mSystemBarTintManager;
		
	private LoadingView mLoadingView;
	
	public  void setUseDefaultPendingTransition(boolean use) {
		mUseDefaultPendingTransition = use;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		Application app = getApplication();
		// Only a BaseApplication tracks the top activity; other application classes are skipped.
		if (app instanceof BaseApplication) {
			((BaseApplication)app).setTopActivity(this);
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		Application app = getApplication();
		if (app instanceof BaseApplication) {
			Activity activity = ((BaseApplication)app).getTopActivity();
			// Clears the record only if it still points at this activity, so a different activity
			// already recorded is not erased.
			if (activity != null && activity == this) {
				((BaseApplication)app).setTopActivity(null);
			}
		}
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// overridePendingTransition must come right after the start or finish call to affect that
		// transition.
		if (!mUseDefaultPendingTransition) {
        	overridePendingTransition(R.anim.lib_activity_in, R.anim.lib_activity_out);
	    }
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (!mUseDefaultPendingTransition) {
        	overridePendingTransition(R.anim.lib_activity_in, R.anim.lib_activity_out);
	    }
	}

	@Override
	public void finish() {
		super.finish();
		if (!mUseDefaultPendingTransition) {
        	overridePendingTransition(R.anim.lib_activity_enter_in, R.anim.lib_activity_exit_out);
	    }
	}
	
	public static int getStatusBarHeight(Context context){
		  int result = 0;
		  // getIdentifier returns 0 when the platform has no such dimension, and then 25 dp
		  // converted by DensityUtils.dip2px is used instead.
		  int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
			  result = context.getResources().getDimensionPixelSize(resourceId);
		  } else {
			  result = DensityUtils.dip2px(context, 25);
		  }
		  return result;
	}
	
	public SystemBarTintManager getSystemBarTintManager() {
		// Created on first request and reused afterwards.
		if (mSystemBarTintManager == null) {
			mSystemBarTintManager = SystemBarTintManager.newInstance(this);
		}
		return mSystemBarTintManager;
	}
	
	public void setWindowBackgroundColor(int color) {
		this.getWindow().setBackgroundDrawable(new ColorDrawable(color));
	}
	
	public void showLoadingView() {
		createLoadingViewIfNeed();
		mLoadingView.show();
	}
	
	public void showLoadingView(String text) {
		createLoadingViewIfNeed();
		// Here the text is set before the overlay is shown.
		mLoadingView.setText(text);
		mLoadingView.show();
	}
	
	public void dismissLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.dismiss();
		}
	}
	
	public boolean isShowingLoadingView() {
		if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	protected void createLoadingViewIfNeed() {
		// Creates the overlay once on the decor view, clickable so touches do not pass to views
		// beneath. Example: with a 24 px status bar, the top margin is dip2px(55) plus 24 px and
		// the bottom margin is dip2px(55) alone.
		if (mLoadingView == null) {
			mLoadingView = new LoadingView(this);
			mLoadingView.setClickable(true);
			FrameLayout contentRoot = (FrameLayout) getWindow().getDecorView();
			int width = FrameLayout.LayoutParams.MATCH_PARENT;
	        int height = FrameLayout.LayoutParams.MATCH_PARENT;
	        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
	        layoutParams.gravity = Gravity.CENTER;
	        layoutParams.topMargin = DensityUtils.dip2px(this, 55) + BaseActivity.getStatusBarHeight(this);
	        layoutParams.bottomMargin = DensityUtils.dip2px(this, 55);
	        contentRoot.addView(mLoadingView, layoutParams);
		}
	}
}
