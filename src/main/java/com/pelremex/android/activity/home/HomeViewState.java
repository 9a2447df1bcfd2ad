/*
 * Hosts the home screen as an activity state whose whole view is a HomeTabHostView. It forwards
 * resume, pause and tab selection to that view and sets a tab's number from event-bus events. The
 * key handlers return false and finish does nothing.
 */
package com.pelremex.android.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lee.android.NoProGuard;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.ui.state.ActivityState;

/**
 * @description 项目主页面
 */
public class HomeViewState extends ActivityState implements NoProGuard {

	private HomeTabHostView mHomeTabHostView;
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHomeTabHostView = new HomeTabHostView(getContext());
		mHomeTabHostView.setActivityContext(getStateManager());
		// Registered after the tab host is created, because the event handler uses it; onDestroy
		// unregisters.
		EventBusWrapper.register(this);
		return mHomeTabHostView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void finish() {
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        EventBusWrapper.unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(EventObject event) {
		if (event != null) {
			mHomeTabHostView.showTabNewNumber(event.tag, event.num);
		}
	}
	
	public void selectTab(String tag) {
		if (mHomeTabHostView != null) {
			mHomeTabHostView.selectTab(tag);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mHomeTabHostView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mHomeTabHostView.onPause();
	}
	
	/**
	 * A num of 0 is stored as -1 before it reaches showTabNewNumber, so ("tag_cart", 0) yields -1;
	 * other values pass through unchanged.
	 */
	public static class EventObject {
		public String tag;
		public int num;
		
		public EventObject(String tag, int num) {
			this.tag = tag;
			if (num == 0) {
				num = -1;
			}
			this.num = num;
		}
	}

}
