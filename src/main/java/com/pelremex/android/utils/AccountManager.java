/*
 * Keeps a list of login-status listeners and, on notify, calls each one with the old and new
 * status; subclasses decide when to notify.
 */
package com.pelremex.android.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 帐号管理的基类：登录状态变化的监听者
 */
public abstract class AccountManager {

	/**
	 * 登录状态变化（登录、退出）
	 */
	public interface AccountStatusChangedListener {
		public void onLoginStatusChanged(boolean oldStatus, boolean newStatus);
	}

	/**
	 * 一次登录的结果：0为登录成功，-2为取消
	 */
	public interface OnLoginResultListener {
		public void onResult(int resultCode);
	}

	/**
	 * The list is copy-on-write, so a listener may add or remove listeners during a notify while
	 * the loop keeps walking the list as it was when it began. Adding a listener twice makes it
	 * run twice.
	 */
	private List<AccountStatusChangedListener> mListeners = new CopyOnWriteArrayList<AccountStatusChangedListener>();

	public void addLoginStatusChangedListener(AccountStatusChangedListener listener) {
		mListeners.add(listener);
	}

	public void removeLoginStatusChangedListener(AccountStatusChangedListener listener) {
		mListeners.remove(listener);
	}

	public void notifyAllLoginStatusChangedListeners(boolean oldStatus, boolean newStatus) {
		for (AccountStatusChangedListener listener : mListeners) {
			listener.onLoginStatusChanged(oldStatus, newStatus);
		}
	}
}
