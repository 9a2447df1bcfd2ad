/*
 * Background thread that owns a Looper and a DecodeHandler. The CountDownLatch makes getHandler
 * wait until run has created the handler, which can only be built on this thread after
 * Looper.prepare.
 */
package com.lee.android.app.barcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lee.android.app.barcode.Configuration;

import java.util.concurrent.CountDownLatch;

final class DecodeThread extends Thread {
    
    public static final boolean DEBUG = Configuration.DEBUG | true;
    public static final String TAG = "Decode";
    
    private final CountDownLatch handlerInitLatch;
    private Handler mHandler;
    
    DecodeThread() {
        if (DEBUG) Log.d(TAG, "new DecodeThread()");
        setName("barcode decode thread");
        handlerInitLatch = new CountDownLatch(1);
    }

    /**
     * Blocks until run counts down the latch, so it waits indefinitely if the thread was never
     * started. After an interrupt it returns whatever mHandler holds, possibly null.
     */
    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            if (DEBUG) Log.e(TAG, "InterruptedException:", ie);
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandler();
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /**
     * Quits the looper directly instead of sending a QUIT message, so messages still queued are
     * not handled.
     */
    public void quit() {
        getHandler().getLooper().quit();
    }
}
