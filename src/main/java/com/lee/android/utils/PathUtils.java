package com.lee.android.utils;

import android.content.Context;

/**
 * 应用目录
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The app's cache directory, where the image cache and other cached files live.
     */
    public static String getCacheDirectory(Context context) {
        // This is internal storage, and the system may clear it when space runs low.
        return context.getCacheDir().getAbsolutePath();
    }
}
