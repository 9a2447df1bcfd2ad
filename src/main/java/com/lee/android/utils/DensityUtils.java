package com.lee.android.utils;

import android.content.Context;

/**
 * dp 与 px 之间的换算
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 25dp is 38 px.
     */
    public static int dip2px(Context context, float dipValue) {
        // density is pixels per dp, for example 1.5. Adding 0.5 before the cast rounds positive
        // values.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
