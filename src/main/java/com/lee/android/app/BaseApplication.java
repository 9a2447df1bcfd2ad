package com.lee.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application base: holds the application context, a handler on the main thread and the
 * activity now in front (kept up to date by BaseActivity).
 */
public class BaseApplication extends Application {

	private static Context sAppContext;

	private static Handler sMainHandler;

	/**
	 * Holding the activity keeps it reachable until another one is set.
	 */
	private Activity mTopActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Both static fields stay null until this runs.
		sAppContext = getApplicationContext();
		sMainHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getAppContext() {
		return sAppContext;
	}

	public static Handler getMainHandler() {
		return sMainHandler;
	}

	public Activity getTopActivity() {
		return mTopActivity;
	}

	public void setTopActivity(Activity activity) {
		mTopActivity = activity;
	}
}
