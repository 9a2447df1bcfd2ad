package com.lee.android.ui.state;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lee.android.app.SystemBarTintManager;

import java.util.Stack;

/**
 * 管理一个 Activity 中的状态栈：新启动的状态显示在最上面，只有栈顶状态处于 resume 并接收按键。
 * 它也是状态的“activity context”：提供宿主 Activity 和状态栏着色管理器。
 */
public class StateManager {

	private final Activity mActivity;

	private final StateContainer mStateContainer;

	private final SystemBarTintManager mSystemBarTintManager;

	/**
	 * Only the top state is visible, resumed and sent keys; the states below keep their views,
	 * hidden.
	 */
	private final Stack<ActivityState> mStack = new Stack<ActivityState>();

	/**
	 * Mirrors the host activity. States get onResume and onPause only while this is true, so
	 * neither runs twice in a row.
	 */
	private boolean mIsResumed;

	public StateManager(Activity activity, StateContainer stateContainer,
			SystemBarTintManager systemBarTintManager) {
		mActivity = activity;
		mStateContainer = stateContainer;
		mSystemBarTintManager = systemBarTintManager;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * May be null where the system has no translucent status bar.
	 */
	public SystemBarTintManager getSystemBarTintManager() {
		return mSystemBarTintManager;
	}

	/**
	 * Puts the state on top: the current top is paused and hidden, the new state is created, its
	 * view added to the container, and it is resumed if the activity is.
	 */
	public void startState(ActivityState state, Bundle data) {
		if (!mStack.isEmpty()) {
			ActivityState top = mStack.peek();
			if (mIsResumed) {
				top.onPause();
			}
			// The lower state is hidden, not destroyed, so finishing the new one shows it again
			// without rebuilding.
			top.getRootView().setVisibility(View.GONE);
		}
		state.setActivityContext(this);
		// onCreate always runs before createView, so setup done there is ready when the view is
		// built. Stored state is always null here, and data doubles as the view's saved-instance
		// bundle.
		state.onCreate(data, null);
		View view = state.createView(mStateContainer.getStateContainer(), data);
		mStateContainer.getStateContainer().addView(view);
		mStack.push(state);
		if (mIsResumed) {
			state.onResume();
		}
	}

	/**
	 * Only the top state can be finished. The state below comes back; with none left the activity
	 * finishes.
	 */
	void finishState(ActivityState state) {
		// A state that is not on top, or that is finished twice, is ignored.
		if (mStack.isEmpty() || mStack.peek() != state) {
			return;
		}
		// Popped before the callbacks, so a finish call made from its own onPause or onDestroy no
		// longer matches the top and is ignored.
		mStack.pop();
		if (mIsResumed) {
			state.onPause();
		}
		state.onDestroy();
		mStateContainer.getStateContainer().removeView(state.getRootView());
		if (mStack.isEmpty()) {
			// Closing the last state closes the whole activity.
			mActivity.finish();
			return;
		}
		ActivityState top = mStack.peek();
		top.getRootView().setVisibility(View.VISIBLE);
		if (mIsResumed) {
			top.onResume();
		}
	}

	public void resume() {
		if (!mIsResumed) {
			mIsResumed = true;
			if (!mStack.isEmpty()) {
				mStack.peek().onResume();
			}
		}
	}

	public void pause() {
		if (mIsResumed) {
			mIsResumed = false;
			if (!mStack.isEmpty()) {
				mStack.peek().onPause();
			}
		}
	}

	/**
	 * Destroys every state, top first, and removes their views.
	 */
	public void destroy() {
		// Pausing first gives the top state onPause before its onDestroy.
		pause();
		while (!mStack.isEmpty()) {
			ActivityState state = mStack.pop();
			state.onDestroy();
			mStateContainer.getStateContainer().removeView(state.getRootView());
		}
	}

	public boolean keyDown(int keyCode, KeyEvent event) {
		return !mStack.isEmpty() && mStack.peek().onKeyDown(keyCode, event);
	}

	public boolean keyUp(int keyCode, KeyEvent event) {
		return !mStack.isEmpty() && mStack.peek().onKeyUp(keyCode, event);
	}
}
