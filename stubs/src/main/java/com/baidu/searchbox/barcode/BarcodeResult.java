// Stand-in for the Baidu barcode SDK's BarcodeResult (the SDK can't be had): what one decode
// found, which the SDK's Result is built from.
package com.baidu.searchbox.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;

public class BarcodeResult {

	private final String mText;
	private final byte[] mRawBytes;
	private final ResultPoint[] mResultPoints;
	private final BarcodeFormat mFormat;

	BarcodeResult(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
		mText = text;
		mRawBytes = rawBytes;
		mResultPoints = resultPoints;
		mFormat = format;
	}

	public String getText() {
		return mText;
	}

	public byte[] getRawBytes() {
		return mRawBytes;
	}

	public ResultPoint[] getResultPoints() {
		return mResultPoints;
	}

	public BarcodeFormat getBarcodeFormat() {
		return mFormat;
	}
}
