/*
 * Reads the device's ANDROID_ID from secure settings for use as a device identifier.
 */
package com.pelremex.android.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备信息
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/**
	 * 设备的唯一标识（ANDROID_ID），作为请求参数cuid
	 */
	public static String getUID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
