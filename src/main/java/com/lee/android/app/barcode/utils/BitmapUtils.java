package com.lee.android.app.barcode.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves decode images for debugging.
 */
public final class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private BitmapUtils() {
	}

	/**
	 * Writes the bitmap as a PNG to barcode/ on external storage, named by the time; false when it
	 * can't be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "barcode");
		// The result is ignored; if the folder can't be made, opening the file throws an
		// IOException and false is returned.
		dir.mkdirs();
		// Two saves in the same millisecond get the same name, and the second overwrites the
		// first.
		File file = new File(dir, System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument doesn't change the output.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + file, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
