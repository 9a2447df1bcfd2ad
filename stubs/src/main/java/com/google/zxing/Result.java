// Stand-in for the Baidu barcode SDK's com.google.zxing.Result (the SDK can't be had). The SDK's
// jar carries its own Result in zxing's package, made from its BarcodeResult and knowing where the
// decode came from, its BarcodeType and its parsed content. Being in target/classes, this class
// comes before zxing core's own Result on the classpath and replaces it, so it also has every
// member that zxing core's readers for the formats Barcode asks for call on a Result (found with
// javap on core 3.5.3).
package com.google.zxing;

import com.baidu.searchbox.barcode.BarcodeResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.decode.DecodeSource;

import java.util.EnumMap;
import java.util.Map;

public final class Result {

	private final String mText;
	private final byte[] mRawBytes;
	private ResultPoint[] mResultPoints;
	private final BarcodeFormat mFormat;
	private final Map<ResultMetadataType, Object> mMetadata = new EnumMap<ResultMetadataType, Object>(
			ResultMetadataType.class);
	private DecodeSource mDecodeSource;

	public Result(BarcodeResult result) {
		this(result.getText(), result.getRawBytes(), result.getResultPoints(), result.getBarcodeFormat());
	}

	public Result(String text, byte[] rawBytes, ResultPoint[] resultPoints, BarcodeFormat format) {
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

	/**
	 * Never null here, unlike zxing core's Result, which gives null until some metadata is put.
	 */
	public Map<ResultMetadataType, Object> getResultMetadata() {
		return mMetadata;
	}

	public void putMetadata(ResultMetadataType type, Object value) {
		mMetadata.put(type, value);
	}

	public void putAllMetadata(Map<ResultMetadataType, Object> metadata) {
		if (metadata != null) {
			mMetadata.putAll(metadata);
		}
	}

	/**
	 * Appends the points, e.g. those of an EAN extension after the main code's.
	 */
	public void addResultPoints(ResultPoint[] points) {
		if (points == null || points.length == 0) {
			return;
		}
		if (mResultPoints == null) {
			mResultPoints = points;
			return;
		}
		ResultPoint[] all = new ResultPoint[mResultPoints.length + points.length];
		System.arraycopy(mResultPoints, 0, all, 0, mResultPoints.length);
		System.arraycopy(points, 0, all, mResultPoints.length, points.length);
		mResultPoints = all;
	}

	public void setDecodeSource(DecodeSource source) {
		mDecodeSource = source;
	}

	public BarcodeType getBarcodeType() {
		return BarcodeType.convert(mFormat);
	}

	/**
	 * What the text holds (a URL, a product code, plain text ...), as zxing core reads it.
	 */
	public ParsedResult getParsedResult() {
		return ResultParser.parseResult(this);
	}
}
