/*
 * Decodes a barcode from a Bitmap or from a raw byte buffer by handing the bytes to
 * Barcode.decodeByte with an integer mode chosen from the requested BarcodeType, and wraps any hit
 * in a ZXing Result. The Bitmap path reads the ARGB pixels, converts them with PixelUtils, and
 * reuses the byte path. Failures are logged and turn into a null return.
 */
package com.lee.android.app.barcode.decode;

import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.searchbox.barcode.Barcode;
import com.baidu.searchbox.barcode.BarcodeResult;
import com.google.zxing.Result;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.utils.PixelUtils;

final public class BarcodeReader {

    public static final boolean DEBUG = true;
    public static final String TAG = "Decode";
    
    /**
     * Mode value for linear barcodes. ALL combines it with 3, giving 65 | 3 = 67, while QR_CODE
     * uses 2.
     */
    public static final int CONF_BARCODE = 65;
    
    public BarcodeReader() {
        
    }
    
    public Result decode(Bitmap bitmap){
        return decode(bitmap, BarcodeType.ALL);
    }

    public Result decode(Bitmap bitmap, BarcodeType type) {
        if (bitmap == null) {
            return null;
        }

        Result result = null;
        try {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();

            // One int per pixel: a 1000x800 bitmap needs 800,000 ints, so allocation can throw the
            // OutOfMemoryError caught below.
            final int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            byte[] grayPiexels = PixelUtils.convertArgbsToGreys(pixels, width, height);

            result = decode(grayPiexels, width, height, type);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * This form defaults to QR_CODE, unlike decode(Bitmap), which defaults to ALL.
     */
    public Result decode(byte[] data, int width, int height) {
        return decode(data, width, height, BarcodeType.QR_CODE);
    }

    public Result decode(byte[] data, int width, int height, BarcodeType type) {
        Result result = null;
        // Null or empty data, or a non-positive size, skips decoding and returns null.
        if ((data != null) && (data.length > 0) && (width > 0) && (height > 0)) {
            try {
                int typeConf;
                switch (type) {
                    case BAR_CODE:
                        typeConf = CONF_BARCODE;
                        break;
                    case QR_CODE:
                        typeConf = 2;
                        break;
                    case ALL:
                    default:
                        typeConf = CONF_BARCODE | 3;
                        break;
                }
                BarcodeResult barcodeResult = Barcode.decodeByte(data, width, height, typeConf);
                // A null BarcodeResult means nothing was found, and the method returns null.
                if (barcodeResult != null) {
                    result = new Result(barcodeResult);
                } else {
                    if (DEBUG) Log.e(TAG, "decode failed for decode, size: " + width + "x" + height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
