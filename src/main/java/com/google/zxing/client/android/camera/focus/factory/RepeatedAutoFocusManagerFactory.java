package com.google.zxing.client.android.camera.focus.factory;

import android.content.Context;
import android.hardware.Camera;

import com.google.zxing.client.android.camera.focus.manager.AutoFocusManager;
import com.google.zxing.client.android.camera.focus.manager.IAutoFocusManager;

/**
 * Makes a manager that focuses again and again while the preview runs.
 */
public class RepeatedAutoFocusManagerFactory {

	/**
	 * The manager starts focusing as soon as it is made.
	 */
	public IAutoFocusManager createAutoFocusManager(Context context, Camera camera) {
		// Each call makes a separate manager, so callers stop the one they hold before asking for
		// another.
		return new AutoFocusManager(context, camera);
	}
}
