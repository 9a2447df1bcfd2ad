/*
 * Supplies the library's placeholder drawable for images. When loading that resource throws, it
 * logs in debug builds and returns a solid ColorDrawable instead.
 */
package com.lee.android.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lee.android.Configuration;
import com.lee.android.R;

public final class ResourceUtils {
    /**
     * The and with true leaves Configuration.DEBUG unchanged.
     */
    private static final boolean DEBUG = Configuration.DEBUG & true;
    private static final String TAG = "ResourceUtils";
    /**
     * Packed ARGB, with the alpha in the top byte.
     */
    private static final int DEFAULT_BG_COLOR = 0xfff5f5f5;

    private ResourceUtils() {
    }

    /**
     * 返回默认占位图，加载失败时使用纯色
     */
    public static Drawable getDefaultImageStub(Context context) {
        Drawable defaultStub = null;
        try {
            // A null context returns null rather than the colour fallback, because no exception is
            // thrown on that path.
            defaultStub = (context != null) ? context.getResources().getDrawable(
                    R.drawable.lib_img_stub) : null;
        } catch (Exception e) {
            if (DEBUG) {
                Log.d(TAG, "getDefaultImageStub", e);
            }
            // An opaque light grey stands in for the stub image.
            defaultStub = new ColorDrawable(DEFAULT_BG_COLOR);
        }
        return defaultStub;
    }
}
