/*
 * Stores an asynchronously loaded drawable and a GIF-support flag that defaults to false.
 * setImageDrawable does nothing here, so this class displays nothing itself.
 */
package com.lee.android.app.cache;

import android.graphics.drawable.Drawable;

/**
 * 异步加载图片，包括如果有gif图片的支持
 */

public class AsyncView implements IAsyncView {

    private Drawable mAsyncDrawable = null;
    private boolean mIsSupportGif = false;//默认不支持gif

    @Override
    public void setImageDrawable(Drawable drawable) {

    }

    @Override
    public Drawable getAsyncDrawable() {
        return mAsyncDrawable;
    }

    @Override
    public void setAsyncDrawable(Drawable drawable) {
        mAsyncDrawable = drawable;
    }

    public void setSupportGif(boolean isSupportGif) {
        mIsSupportGif = isSupportGif;
    }

    @Override
    public boolean isGifSupported() {
        return mIsSupportGif;
    }
}//class end
