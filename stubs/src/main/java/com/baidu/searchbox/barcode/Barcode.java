// Stand-in for the Baidu barcode SDK's decoder (its native library can't be had): the decoding is
// handed on to zxing core. typeConf holds the bits BarcodeReader sets: 1 and 64 (CONF_BARCODE =
// 65) ask for one-dimensional codes, 2 for QR codes, so 65 | 3 asks for both.
package com.baidu.searchbox.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

public class Barcode {

	private static final int CONF_ONE_D = 1 | 64;
	private static final int CONF_QR_CODE = 2;

	/**
	 * Decodes a grey image of width x height bytes; null when it holds no code of the asked types.
	 */
	public static BarcodeResult decodeByte(byte[] grey, int width, int height, int typeConf) {
		EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if ((typeConf & CONF_ONE_D) != 0) {
			formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
					BarcodeFormat.UPC_E, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
					BarcodeFormat.CODABAR, BarcodeFormat.ITF));
		}
		if ((typeConf & CONF_QR_CODE) != 0) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// 灰度图就是一帧的亮度平面
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(grey, width, height, 0, 0, width, height, false);
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return new BarcodeResult(result.getText(), result.getRawBytes(), result.getResultPoints(),
					result.getBarcodeFormat());
		} catch (NotFoundException e) {
			return null;
		}
	}
}
