/*
 * Contract for a view receiving async images: display, store, read drawables and report GIF
 * support.
 */
package com.lee.android.app.cache;

import android.graphics.drawable.Drawable;

/**
 * 支持的异步加载视图
 */

public interface IAsyncView {

    void setImageDrawable(Drawable drawable);

    Drawable getAsyncDrawable();


    void setAsyncDrawable(Drawable drawable);

    boolean isGifSupported();
}//class end
