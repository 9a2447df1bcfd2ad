/*
 * Singleton account manager that reads the session from AppContext, where a non-empty token means
 * logged in. login opens the login screen and keeps a single pending result listener in a static
 * field, which handleLoginResult delivers and then clears. logout clears the stored fields and
 * notifies the status listeners.
 */
package com.pelremex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelremex.android.AppContext;
import com.pelremex.android.activity.account.LoginActivity;
import com.lee.android.utils.Utility;

/**
 * 本应用的帐号：会话（uid、token、用户名）保存在AppContext里，重启后仍在
 */
public class DuduAccountManager extends AccountManager {
	public static final String SESSION_UID = "account_uid";
	public static final String SESSION_TOKEN = "account_token";
	public static final String SESSION_USERNAME = "account_username";

	private static DuduAccountManager sInstance;

	/**
	 * 等待登录结果的监听者，登录页结束时由handleLoginResult通知
	 */
	private static OnLoginResultListener sLoginResultListener;

	private DuduAccountManager() {
	}

	public static synchronized DuduAccountManager getInstance() {
		if (sInstance == null) {
			sInstance = new DuduAccountManager();
		}
		return sInstance;
	}

	public boolean isLogin() {
		// Only the token decides, so a stored uid without a token still counts as logged out.
		return !TextUtils.isEmpty(AppContext.getInstance().getToken());
	}

	public String getSession(String key) {
		AppContext appContext = AppContext.getInstance();
		if (SESSION_UID.equals(key)) {
			return appContext.getUserId();
		} else if (SESSION_TOKEN.equals(key)) {
			return appContext.getToken();
		} else if (SESSION_USERNAME.equals(key)) {
			return appContext.getUserName();
		}
		// Any other key, including null, returns null.
		return null;
	}

	/**
	 * 打开登录页
	 */
	public void login(Context context) {
		login(context, null);
	}

	/**
	 * 打开登录页，登录页结束时listener得到结果
	 */
	public void login(Context context, OnLoginResultListener listener) {
		// This replaces any earlier pending listener, which then never hears a result; passing
		// null clears it.
		sLoginResultListener = listener;
		Intent intent = new Intent(context, LoginActivity.class);
		Utility.startActivitySafely(context, intent, false);
	}

	/**
	 * 清除会话，通知监听者已退出
	 */
	public void logout() {
		boolean preLoginStatus = isLogin();
		AppContext appContext = AppContext.getInstance();
		appContext.setToken(null);
		appContext.setUserId(null);
		appContext.setUserName(null);
		appContext.setPhone(null);
		// Notifies even when the user was already logged out, passing false as the old status.
		notifyAllLoginStatusChangedListeners(preLoginStatus, false);
	}

	/**
	 * 登录页报告结果（0成功，-2取消），交给login时给的监听者，只交一次
	 */
	public static void handleLoginResult(int resultCode) {
		OnLoginResultListener listener = sLoginResultListener;
		// The field is cleared before the call, so a second report finds no listener, while a
		// login started inside onResult keeps its own new listener.
		sLoginResultListener = null;
		if (listener != null) {
			listener.onResult(resultCode);
		}
	}
}
