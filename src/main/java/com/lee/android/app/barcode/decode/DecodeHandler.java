/*
 * Runs on the decode thread's looper and turns each DECODE message into a decode attempt. It
 * replies to the sender's Messenger with DECODE_SUCCEEDED carrying the Result, or with
 * DECODE_FAILED. Bitmap requests go straight to BarcodeReader; camera-preview requests first copy
 * the preview rect out of the frame into a reused buffer. A QUIT message stops the looper and
 * makes the handler ignore anything still queued. The static saveBitmap helpers render pixel
 * arrays to storage through BitmapUtils, optionally with the rect and the decode outcome drawn on.
 */
package com.lee.android.app.barcode.decode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.zxing.Result;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.utils.BitmapUtils;
import com.lee.android.app.barcode.utils.PixelUtils;

final public class DecodeHandler extends Handler {

    public static final boolean DEBUG = true;
    public static final String TAG = "Decode";
    
    private static final boolean SAVE_IMAGE = false;
    
    
    /**
     * Cleared only by QUIT; once it is false, every later message is dropped without a reply.
     */
    private boolean mRunning = true;
    private BarcodeReader mBarcodeReader;
    /**
     * Crop buffer for camera frames, sized to the rect's width times height.
     */
    private byte[] mPixels;
    private int[] mPixels2;
    private int[] mPixelsAll;


    public DecodeHandler(){
        mBarcodeReader = new BarcodeReader();
        if (DEBUG) Log.d(TAG, "new DecodeHandler()");
    }
    
    @Override
    public void handleMessage(Message message) {
        if(!mRunning){
            return;
        }
        switch (message.what) {
            case DecodeMsgData.DECODE:
                if (DEBUG) Log.d(TAG, "DecodeHandler: Got decode message -> data=" + message.obj);
                Result result = null;
                
                // A null payload produces no reply at all, so the sender gets neither success nor
                // failure.
                DecodeMsgData data = (DecodeMsgData) message.obj;
                if(data != null){
                    switch(data.source){
                        case BITMAP_CHOOSE:
                            result = decode(data.bitmap, data.type);
                            break;
                        case CAMERA_PREVIEW:
                            result = decode(data.data, data.width, data.height, data.rect, data.type);
                            break;
                        // These sources carry nothing to decode here, so the result stays null and
                        // a DECODE_FAILED reply is sent.
                        case UNKNOWN:
                        case MANUAL_INPUT:
                        case HISTORY_RECORD:
                            break;
                            
                    }
                    // Without a replyTo Messenger the result is dropped.
                    Messenger replyTo = message.replyTo;
                    if (replyTo != null) {
                        Message newMessage;
                        if (result != null) {
                            result.setDecodeSource(data.source);
                            // The reply is obtained from this handler, but Messenger.send delivers
                            // it to the handler the Messenger wraps.
                            newMessage = obtainMessage(DecodeMsgData.DECODE_SUCCEEDED);
                            newMessage.obj = result;
                        } else {
                            newMessage = obtainMessage(DecodeMsgData.DECODE_FAILED);
                        }
                        try {
                            // arg1 passes the DecodeSource value through unchanged so the receiver
                            // can convert it back, turning 0 into CAMERA_PREVIEW.
                            newMessage.arg1 = message.arg1;
                            replyTo.send(newMessage);
                        } catch (RemoteException e) {
                            if (DEBUG) Log.e(TAG, "RemoteException", e);
                        }
                    }
                }
                break;
            case DecodeMsgData.QUIT:
                if (DEBUG) Log.d(TAG, "DecodeHandler: Got quit message");
                mRunning = false;
                // Quits the looper of the thread handling this message, which ends
                // DecodeThread.run.
                Looper.myLooper().quit();
                break;

        }
    }
    
    private Result decode(Bitmap bitmap, BarcodeType type){
        return mBarcodeReader.decode(bitmap, type);
    }
    
    /**
     * dataWidth and dataHeight describe the full frame, and rect selects the region to decode. The
     * rect must not be null; a 600x400 rect needs a 240,000-byte buffer.
     */
    private Result decode(byte[] data, int dataWidth, int dataHeight, Rect rect, BarcodeType type) {

        Result result = null;
        
        final int width = rect.width();
        final int height = rect.height();
        
        
        // The crop buffer is reused while the preview rect keeps its size.
        if(mPixels == null || mPixels.length != width * height){
            mPixels =new byte[width * height];
        }
        try {
            // Crop errors are caught together with decode errors, so a bad rect yields a
            // DECODE_FAILED reply instead of an exception on the decode thread.
            PixelUtils.cropPixels(data, dataWidth, dataHeight, rect, mPixels);
            result = mBarcodeReader.decode(mPixels, width, height, type);
        } catch (Exception e) {
            Log.e(TAG, "ArrayIndexOutOfBoundsException", e);
        }
        
        return result;
    }
    
    /**
     * Builds an ARGB_8888 bitmap from pixels laid out row by row with stride width, so pixels
     * needs at least width*height entries, and saves it through BitmapUtils. Returns false if
     * allocation runs out of memory.
     */
    protected static boolean saveBitmap(int width, int height, int[] pixels) {
        boolean bResult = false;
        try {
            long start = System.currentTimeMillis();
            
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            
            bResult = BitmapUtils.saveBitmap(bitmap);
            
            long end = System.currentTimeMillis();
            
            if(DEBUG){
                Log.e(TAG, "saveBitmap(width="+width+", height="+height+") cost "+(end - start)+" ms.");
            }
            
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        
        return bResult;
    }
    
    /**
     * Like the overload above, but it also draws rect as a 3-pixel red outline and writes "true: "
     * plus the decoded text, or "false", in 50-pixel text at x 10 and half the height.
     */
    protected static boolean saveBitmap(int width, int height, Rect rect, int[] pixels, Result result) {
        boolean bResult = false;
        try {
            long start = System.currentTimeMillis();
            
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f);
            
            canvas.drawRect(rect, paint);
            
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setTextSize(50);
            
            if(result != null){
                canvas.drawText("true: "+result.getText(), 10, height/2, paint);
            }
            else{
                canvas.drawText("false", 10, height/2, paint);
            }
            
            bResult = BitmapUtils.saveBitmap(bitmap);
            
            long end = System.currentTimeMillis();
            
            if(DEBUG){
                Log.e(TAG, "saveBitmap(width="+width+", height="+height+") cost "+(end - start)+" ms.");
            }
            
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        
        return bResult;
    }
}
