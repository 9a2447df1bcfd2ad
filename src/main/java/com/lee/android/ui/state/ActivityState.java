package com.lee.android.ui.state;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一个轻量的“页面”：在宿主 Activity 的容器中显示自己的视图，由 StateManager（或 TabHostView）
 * 驱动 onCreate、onResume、onPause、onDestroy 生命周期，并先于 Activity 收到按键。
 */
public abstract class ActivityState {

	/**
	 * Null until setActivityContext runs; getContext, finish and overridePendingTransition all
	 * dereference it, so they fail on a state that was never attached.
	 */
	private StateManager mStateManager;

	private View mRootView;

	/**
	 * Set only by the onResume and onPause below, so a subclass that overrides them must call
	 * super or isResumed goes stale.
	 */
	private boolean mIsResumed;

	/**
	 * Attaches the state to its manager; done by whoever starts the state, before onCreate.
	 */
	public void setActivityContext(StateManager stateManager) {
		mStateManager = stateManager;
	}

	public StateManager getActivityContext() {
		return mStateManager;
	}

	public StateManager getStateManager() {
		return mStateManager;
	}

	public Context getContext() {
		return mStateManager.getActivity();
	}

	/**
	 * @param data the arguments the state was started with
	 * @param storedState saved state to restore, or null
	 */
	public void onCreate(Bundle data, Bundle storedState) {
	}

	/**
	 * Builds the state's view through onCreateView. The view is not added to the container here;
	 * the caller adds the returned view.
	 */
	public View createView(ViewGroup container, Bundle savedInstanceState) {
		View view = onCreateView(LayoutInflater.from(getContext()), container, savedInstanceState);
		setRootView(view);
		return view;
	}

	protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	protected void setRootView(View view) {
		mRootView = view;
	}

	/**
	 * Package-private so the manager can hide and remove the view. Null until createView has run.
	 */
	View getRootView() {
		return mRootView;
	}

	public void onResume() {
		mIsResumed = true;
	}

	public void onPause() {
		mIsResumed = false;
	}

	public void onDestroy() {
	}

	public boolean isResumed() {
		return mIsResumed;
	}

	/**
	 * Back closes the state by default. Returning true keeps the key from the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onBackPressed() {
		finish();
	}

	/**
	 * Closes the state: the manager destroys it and shows the one below, or finishes the activity
	 * when it was the last.
	 */
	public void finish() {
		// The manager ignores this unless this state is the top of its stack. Tab states run by
		// TabHostView are never pushed there, so finish does nothing for them.
		mStateManager.finishState(this);
	}

	public void overridePendingTransition(int enterAnim, int exitAnim) {
		mStateManager.getActivity().overridePendingTransition(enterAnim, exitAnim);
	}
}
