/*
 * Static logging under one tag; e passes String.valueOf of the message, so a throwable without a
 * message still logs "null" with its stack trace.
 */
package com.pelremex.android.utils;

import android.util.Log;

import com.lee.android.Configuration;

/**
 * 日志：调试信息只在Configuration.DEBUG打开时输出，异常总是输出
 */
public final class L {
	private static final String TAG = "Dudu";

	private L() {
	}

	public static void d(String msg) {
		if (Configuration.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
