/*
 * Abstract Android Handler for barcode scanning: subclasses start decoding, stop it synchronously,
 * or decode a given bitmap directly.
 */
package com.lee.android.app.barcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;

public abstract class ScannerHandler extends Handler {

    /**
     * 启动
     */
    public abstract void start();

    public abstract void quitSynchronously();

    /**
     * 直接解析指定的bitmap（非扫描相机的預览数据）
     */
    public abstract void startDecodeBitmap(Bitmap bitmap);
}
