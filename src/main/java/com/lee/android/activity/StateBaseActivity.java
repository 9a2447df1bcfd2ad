/*
 * Gives the activity an empty FrameLayout as its content and exposes it through getStateContainer
 * to a StateManager created in onCreate. Lifecycle events are forwarded: start resumes the
 * manager, stop pauses it, and destroy releases it before the activity tears itself down. Key
 * presses go to the manager first and reach the default handling only when it does not consume
 * them.
 */
package com.lee.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.lee.android.app.BaseActivity;
import com.lee.android.ui.state.StateContainer;
import com.lee.android.ui.state.StateManager;

/**
 * this activity add the default layout, and the inner StateManager is used to manger state.
 */
public class StateBaseActivity extends BaseActivity implements StateContainer {

	private StateManager mStateManager;
	private FrameLayout mRootLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootLayout = new FrameLayout(this);
		// The layout is assigned before the manager is built, so getStateContainer already returns
		// it.
		mStateManager = new StateManager(this, this, getSystemBarTintManager());
		setContentView(mRootLayout);
	}
	
	@Override
	public FrameLayout getStateContainer() {
		return mRootLayout;
	}

	public StateManager getStateManager() {
		return mStateManager;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mStateManager.pause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mStateManager.resume();
	}
	
	@Override
	public void onDestroy() {
		// The manager is released before the superclass teardown runs.
		mStateManager.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mStateManager.keyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mStateManager.keyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

}
