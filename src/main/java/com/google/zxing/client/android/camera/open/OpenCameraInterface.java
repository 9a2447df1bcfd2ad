package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens the first back-facing camera, or the first camera when the device has no back one.
 */
public final class OpenCameraInterface {

	private static final String TAG = "OpenCameraInterface";

	/**
	 * Whether the camera opened last faces the user.
	 */
	private static boolean sFrontCamera = false;

	private OpenCameraInterface() {
	}

	/**
	 * Returns null when the device has no camera.
	 */
	public static Camera open() {
		final int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			Log.w(TAG, "No cameras!");
			return null;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int index = 0;
		while (index < numCameras) {
			Camera.getCameraInfo(index, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
			index++;
		}
		// The loop ran off the end, so no camera faces back.
		if (index == numCameras) {
			// 没有后置摄像头时用第一个
			index = 0;
			// cameraInfo still holds the last camera's details, so index 0 is read again before
			// its facing is checked.
			Camera.getCameraInfo(index, cameraInfo);
		}
		// Static, so it describes the camera opened last, whichever caller opened it.
		sFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		Log.i(TAG, "Opening camera #" + index);
		// Camera.open throws a RuntimeException when the camera is in use or can't be reached; it
		// reaches the caller.
		return Camera.open(index);
	}

	public static boolean isFrontCamera() {
		return sFrontCamera;
	}
}
