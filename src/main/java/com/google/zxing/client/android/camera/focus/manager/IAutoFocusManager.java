package com.google.zxing.client.android.camera.focus.manager;

import android.hardware.Camera;

/**
 * Drives the camera's focusing while the preview runs; the camera reports each focus result back
 * through {@link Camera.AutoFocusCallback}.
 */
public interface IAutoFocusManager extends Camera.AutoFocusCallback {

	/**
	 * True when the camera's focus mode needs explicit autoFocus calls.
	 */
	boolean isUseAutoFocus();

	void start();

	/**
	 * CameraManager calls this before stopping the preview, then drops the manager and never
	 * starts it again.
	 */
	void stop();

	/**
	 * A callback set here receives the next focus result instead of the manager's own handling.
	 */
	void setAutoFocusCallback(Camera.AutoFocusCallback callback);
}
