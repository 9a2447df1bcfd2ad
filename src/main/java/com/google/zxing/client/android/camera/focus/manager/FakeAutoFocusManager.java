/*
 * Used when focusing is not driven. start, stop and the focus callback do nothing, and a callback
 * is answered at once with a failed focus result as soon as it is set.
 */
package com.google.zxing.client.android.camera.focus.manager;

import android.content.Context;
import android.hardware.Camera;

public class FakeAutoFocusManager extends AbstractAutoFocusManager {

	public FakeAutoFocusManager(Context context, Camera camera) {
		super(context, camera);
	}

	@Override
	public void start() {
		// do nothing
	}

	@Override
	public void stop() {
		// do nothing
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// do nothing
	}

	@Override
	public void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
		if(callback != null) {
			callback.onAutoFocus(false, mCamera);
		}
	}
	
	

}
