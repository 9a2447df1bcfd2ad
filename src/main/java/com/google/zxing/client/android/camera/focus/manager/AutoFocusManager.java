/*
 * Runs a repeating focus loop. start cancels any focus in progress and requests a new one, with
 * this object as the callback. When a focus completes, no external callback is set and the manager
 * is still active, a background task sleeps 500 ms and then calls start again. stop cancels
 * focusing, cancels the pending task and clears active, which ends the loop. Every state change
 * happens under this object's lock, and the task takes the same lock before it restarts.
 */
package com.google.zxing.client.android.camera.focus.manager;

import android.content.Context;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Simple implementation of {@link IAutoFocusManager}. 
 *
 */
public final class AutoFocusManager extends AbstractAutoFocusManager {

	public static final String TAG = "AutoFocusManager";
    public static final boolean DEBUG = true; 

    public static final long AUTO_FOCUS_INTERVAL_MS = 500L;
    
    private boolean active;
    private AutoFocusTask outstandingTask;
    private Camera.AutoFocusCallback mCallback;

    public AutoFocusManager(Context context, Camera camera) {
        super(context, camera);
        // Focusing begins at once, so a newly built manager keeps running until stop is called.
        start();
    }

    @Override
    public synchronized void onAutoFocus(boolean success, Camera theCamera) {
    	// When a callback is set, it gets the result instead and no next cycle is scheduled, so
    	// the loop ends after this focus.
    	if(mCallback != null) {
    		mCallback.onAutoFocus(success, theCamera);
    	} else if (active) {
            outstandingTask = new AutoFocusTask();
            outstandingTask.execute((Object) null);
        }
    }

    @Override
    public synchronized void start() {
    	if(isUseAutoFocus()) {
	        active = true;
	        try {
	        	// Any focus still in progress is cleared before the new request is made.
	        	mCamera.cancelAutoFocus();
	        	mCamera.autoFocus(this);
	        } catch (RuntimeException re) {
	            // Couldn't request auto focus
	        	if(DEBUG) {
	        		Log.w(TAG, "Unexpected exception while focusing", re);
	        	}
	        }
    	}
    }

    @Override
    public synchronized void stop() {
    	if(isUseAutoFocus()) {
	        try {
	        	mCamera.cancelAutoFocus();
	        } catch (RuntimeException re) {
	            // Continue
	        	if(DEBUG) {
	        		Log.w(TAG, "Unexpected exception while cancelling focusing", re);
	        	}
	        }
    	}
        if (outstandingTask != null) {
            outstandingTask.cancel(true);
            outstandingTask = null;
        }
        // A task that wakes after this point finds active false and does not restart.
        active = false;
    }

	@Override
	public void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
		mCallback = callback;
	}
    
    private final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... voids) {
            try {
                Thread.sleep(AUTO_FOCUS_INTERVAL_MS);
            } catch (InterruptedException e) {
            	if(DEBUG) {
            		Log.w(TAG, "interrupt autofocus task ", e);
            	}
            }
            // Holding the manager's lock keeps the check of active and the restart in step with
            // stop.
            synchronized (AutoFocusManager.this) {
                if (active) {
                    start();
                }
            }
            return null;
        }
    }
}
