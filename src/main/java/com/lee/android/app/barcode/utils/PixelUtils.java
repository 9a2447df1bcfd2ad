package com.lee.android.app.barcode.utils;

import android.graphics.Rect;

/**
 * Turns camera frames and bitmap pixels into the grey bytes the decoder reads.
 */
public final class PixelUtils {

	private PixelUtils() {
	}

	/**
	 * One grey byte per ARGB pixel, weighted like the eye: (77 R + 150 G + 29 B) / 256.
	 */
	public static byte[] convertArgbsToGreys(int[] pixels, int width, int height) {
		// pixels needs at least width x height entries, or the loop throws
		// ArrayIndexOutOfBoundsException.
		final int size = width * height;
		byte[] greys = new byte[size];
		for (int i = 0; i < size; i++) {
			final int argb = pixels[i];
			final int r = (argb >> 16) & 0xff;
			final int g = (argb >> 8) & 0xff;
			final int b = argb & 0xff;
			// The weights sum to 256, so white gives 255 x 256 >> 8 = 255. Above 127 the byte is
			// negative, so readers mask it with 0xff.
			greys[i] = (byte) ((r * 77 + g * 150 + b * 29) >> 8);
		}
		return greys;
	}

	/**
	 * Copies the rect's part of the frame's grey plane (the first dataWidth x dataHeight bytes of
	 * an NV21 frame) row by row into out, which holds rect.width() x rect.height() bytes.
	 */
	public static void cropPixels(byte[] data, int dataWidth, int dataHeight, Rect rect, byte[] out) {
		final int width = rect.width();
		final int height = rect.height();
		for (int row = 0; row < height; row++) {
			// The rect has to lie inside the frame. For a 640-wide frame and a rect at left 80,
			// top 100, row 0 starts at 100 x 640 + 80 = 64080.
			System.arraycopy(data, (rect.top + row) * dataWidth + rect.left, out, row * width, width);
		}
	}
}
