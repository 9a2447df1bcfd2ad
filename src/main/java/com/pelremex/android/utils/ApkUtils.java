/*
 * Reads this app's label, version name and version code from the package manager, falling back to
 * null or 0 when the package info can't be read.
 */
package com.pelremex.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的安装包信息
 */
public final class ApkUtils {

	private ApkUtils() {
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 版本名，读不到时为null
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionName : null;
	}

	/**
	 * 版本号，读不到时为0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package info, which already includes both version
			// fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			L.e(e);
			return null;
		}
	}
}
