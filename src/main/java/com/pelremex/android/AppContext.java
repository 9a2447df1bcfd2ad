/*
 * Stores the guide-shown flag and the login session (token, user id, user name, phone) in one
 * private preferences file. The store is reached through a lazily created singleton. Every getter
 * and setter looks the file up again through the application context, so this object caches no
 * values. Setters write with commit, which returns only after the change is on disk.
 */
package com.pelremex.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（是否看过引导页）和登录会话，保存在SharedPreferences里
 */
public class AppContext {
	private static final String PREFS_NAME = "dudu_settings";

	private static final String KEY_APP_GUIDE = "app_guide";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_UID = "uid";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_PHONE = "phone";

	private static AppContext sInstance;

	private AppContext() {
	}

	/**
	 * Synchronized so that two threads racing on first use still share one instance.
	 */
	public static synchronized AppContext getInstance() {
		if (sInstance == null) {
			sInstance = new AppContext();
		}
		return sInstance;
	}

	private SharedPreferences getPrefs() {
		// Looked up on each call through DuduApplication, so it works only once that application
		// object hands out a context.
		return DuduApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private void putString(String key, String value) {
		// Passing null stores nothing and removes the key, so later reads fall back to their null
		// default.
		getPrefs().edit().putString(key, value).commit();
	}

	/**
	 * 是否已看过引导页
	 */
	public boolean getAppGuide() {
		// False until setAppGuide(true) has been called once.
		return getPrefs().getBoolean(KEY_APP_GUIDE, false);
	}

	public void setAppGuide(boolean shown) {
		getPrefs().edit().putBoolean(KEY_APP_GUIDE, shown).commit();
	}

	public String getToken() {
		// Returns null when no token has been saved.
		return getPrefs().getString(KEY_TOKEN, null);
	}

	public void setToken(String token) {
		putString(KEY_TOKEN, token);
	}

	public String getUserId() {
		return getPrefs().getString(KEY_UID, null);
	}

	public void setUserId(String uid) {
		putString(KEY_UID, uid);
	}

	public String getUserName() {
		return getPrefs().getString(KEY_USERNAME, null);
	}

	public void setUserName(String userName) {
		putString(KEY_USERNAME, userName);
	}

	public void setPhone(String phone) {
		putString(KEY_PHONE, phone);
	}
}
