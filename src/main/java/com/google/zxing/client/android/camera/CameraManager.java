package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.camera.focus.factory.RepeatedAutoFocusManagerFactory;
import com.google.zxing.client.android.camera.focus.manager.IAutoFocusManager;
import com.google.zxing.client.android.camera.open.OpenCameraInterface;
import com.lee.android.app.barcode.decode.DecodeMsgData;

import java.io.IOException;

/**
 * Owns the camera: opens it onto the preview surface, starts and stops the preview with its
 * focusing, switches the torch and hands single preview frames to the decoder.
 */
public final class CameraManager {

	private final Context mContext;
	private final RepeatedAutoFocusManagerFactory mAutoFocusManagerFactory;
	private Camera mCamera;
	private IAutoFocusManager mAutoFocusManager;
	private boolean mPreviewing;

	public CameraManager(Context context, RepeatedAutoFocusManagerFactory autoFocusManagerFactory) {
		mContext = context;
		mAutoFocusManagerFactory = autoFocusManagerFactory;
	}

	public synchronized boolean isOpen() {
		return mCamera != null;
	}

	/**
	 * Opens the camera and shows its preview on the holder's surface.
	 *
	 * @throws IOException when there is no camera or the surface can't take the preview
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// Reuses a camera that is already open, so a second call only moves the preview onto the
		// new holder.
		if (mCamera == null) {
			mCamera = OpenCameraInterface.open();
			if (mCamera == null) {
				throw new IOException("No camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver() {
		if (mCamera != null) {
			// A released camera can't be used again; clearing the field makes isOpen false and
			// lets openDriver open a fresh one.
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Focusing runs only while the preview does.
	 */
	public synchronized void startPreview() {
		if (mCamera != null && !mPreviewing) {
			mCamera.startPreview();
			mPreviewing = true;
			// Made only after startPreview, because the factory's manager starts focusing as soon
			// as it is made.
			mAutoFocusManager = mAutoFocusManagerFactory.createAutoFocusManager(mContext, mCamera);
		}
	}

	public synchronized void stopPreview() {
		if (mAutoFocusManager != null) {
			// Focusing is stopped before the preview, and the manager is dropped so the next
			// startPreview makes a new one.
			mAutoFocusManager.stop();
			mAutoFocusManager = null;
		}
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
			mPreviewing = false;
		}
	}

	public synchronized void setTorch(boolean on) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * The next preview frame fills the message's DecodeMsgData, which then goes to the message's
	 * target. The request's rect is in view coordinates and is scaled onto the frame.
	 */
	public synchronized void requestPreviewFrame(final Message message) {
		if (mCamera != null && mPreviewing) {
			// One-shot: each request gets exactly one frame, so the decoder has to ask again for
			// the next.
			mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					DecodeMsgData msgData = (DecodeMsgData) message.obj;
					Rect rect = msgData.getRect();
					final int viewWidth = msgData.getWidth();
					final int viewHeight = msgData.getHeight();
					// With no rect or an unknown view size, the rect is passed on unscaled.
					if (rect != null && viewWidth > 0 && viewHeight > 0) {
						// 640x480的预览、320x480的视图：视图里的(40,100,280,340)是帧里的(80,100,560,340)
						msgData.setRect(new Rect(rect.left * size.width / viewWidth,
								rect.top * size.height / viewHeight,
								rect.right * size.width / viewWidth,
								rect.bottom * size.height / viewHeight));
					}
					// From here the width and height are the frame's, not the view's, matching the
					// scaled rect and the data.
					msgData.setData(data);
					msgData.setWidth(size.width);
					msgData.setHeight(size.height);
					message.sendToTarget();
				}
			});
		}
	}
}
