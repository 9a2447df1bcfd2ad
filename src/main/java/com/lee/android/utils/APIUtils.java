/*
 * Static checks for exact platform API levels. Each matches one level only, not that level or
 * newer.
 */
package com.lee.android.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public final class APIUtils {

    private APIUtils() {
    }

    public static boolean isGingerbread() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isGingerbreadmr1() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
    }
}
