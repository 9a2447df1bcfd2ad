/*
 * Carries one decode request from RepeatedScannerHandler to DecodeHandler and defines the message
 * codes both sides use. A request is either a camera frame, with byte data, a crop rect and the
 * frame's width and height, or a chosen Bitmap. The public constructors fix the DecodeSource to
 * match, and DecodeHandler picks its decode path from that source.
 */
package com.lee.android.app.barcode.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lee.android.app.barcode.BarcodeType;

final public class DecodeMsgData {
    /**
     * DECODE goes to the decode thread, and DECODE_SUCCEEDED and DECODE_FAILED are its replies.
     * QUIT stops DecodeHandler, and RESTART_PREVIEW asks RepeatedScannerHandler to scan again.
     */
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 1;
    public static final int DECODE = 0;
    public static final int QUIT = -1;
    public static final int RESTART_PREVIEW = 3;
    
    
    public final BarcodeType type;
    public final DecodeSource source;
    
    byte[] data;
    int width;
    int height;
    
    Rect rect;
    
    Bitmap bitmap;

    /**
     * data may be null here, as RepeatedScannerHandler passes it. DecodeHandler crops data.data
     * when it handles the message, so the bytes have to be present by then.
     */
    public DecodeMsgData(BarcodeType type, byte[] data, Rect rect,
            int width, int height) {
        this(type, DecodeSource.CAMERA_PREVIEW, data, rect, width, height, null);
    }
    
    public DecodeMsgData(BarcodeType type, Bitmap bitmap) {
        this(type, DecodeSource.BITMAP_CHOOSE, null, null, 0, 0, bitmap);
    }
    private DecodeMsgData(BarcodeType type, DecodeSource source, byte[] data, Rect rect,
            int width, int height, Bitmap bitmap) {
        this.type = type;
        this.source = source;
        this.rect = rect;
        this.data = data;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Rect getRect() {
        return rect;
    }
    
    public void setRect(Rect rect){
        this.rect = rect;
    }
    
    @Override
    public String toString() {
        return "DecodeMsgData [type=" + type + ", source=" + source + ", data=" + data + ", width=" + width + ", height=" + height + ", rect=" + rect + ", bitmap=" + bitmap + "]";
    }

}
