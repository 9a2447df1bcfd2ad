/*
 * Drives a repeating scan loop between the camera, a DecodeThread and the ScannerView. Each
 * request builds a DecodeMsgData with the view's barcode type and preview rect, targets the decode
 * thread's handler with this handler's Messenger as replyTo, and hands the message to
 * CameraManager.requestPreviewFrame. Replies come back here. A failure reports to the view and
 * requests the next frame; a success reports and leaves the state at SUCCESS, so scanning resumes
 * only on start() or a RESTART_PREVIEW message. DONE, set by quitSynchronously, ends the loop.
 */
package com.lee.android.app.barcode.decode;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.lee.android.app.barcode.BarcodeType;
import com.lee.android.app.barcode.ScannerView;

public class RepeatedScannerHandler extends ScannerHandler {

    public static final boolean DEBUG = true;
    public static final String TAG = "Decode";
    
    private final DecodeThread mDecodeThread;
    private State mState;
    private final CameraManager mCameraManager;
    private Messenger mMessenger;
    
    private ScannerView mScannerView;

    /**
     * Construction starts the decode thread and the camera preview at once, but only start()
     * requests the first frame. The state begins at SUCCESS so that start passes the restart
     * check.
     */
    public RepeatedScannerHandler(ScannerView scannerView, CameraManager cameraManager) {
        if (DEBUG) Log.d(TAG, "new ScannerHandler()");
        mDecodeThread = new DecodeThread();
        mDecodeThread.start();
        mState = State.SUCCESS;
        mMessenger = new Messenger(this);
        mScannerView = scannerView;
        mCameraManager = cameraManager;
        mCameraManager.startPreview();
    }
    
    @Override
    public void start(){
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            case DecodeMsgData.DECODE_SUCCEEDED:
                if (DEBUG) Log.d(TAG, "ScannerHandler: Got decode succeeded message");
                mState = State.SUCCESS;
                Result result = (Result) message.obj;
                ParsedResult parsedResult =result.getParsedResult();
                
                if(parsedResult instanceof URIParsedResult){
                    
                }
                
                // arg1 holds the source value set when the request was built, such as 1 for
                // BITMAP_CHOOSE.
                mScannerView.handleDecodeResult(result, DecodeSource.convert(message.arg1));
                break;
            case DecodeMsgData.DECODE_FAILED:
                if (DEBUG) Log.d(TAG, "ScannerHandler: Got decode failed message");
                mScannerView.handleDecodeResult(null, DecodeSource.convert(message.arg1));
                // A failure asks for the next frame at once, keeping the scan loop going, unless
                // the handler has quit.
                if (mState != State.DONE) {
                    // This also applies after a failed bitmap decode: its PAUSE state is not DONE,
                    // so the camera loop resumes.
                    startPreviewAndDecode();
                }
                break;
            case DecodeMsgData.RESTART_PREVIEW:
                if (DEBUG) Log.d(TAG, "ScannerHandler: Got restart preview message");
                // Ignored unless the state is SUCCESS, so it cannot start a second request while a
                // frame or bitmap decode is in flight, or after quit.
                restartPreviewAndDecode();
                break;
        }
    }

    @Override
    public void quitSynchronously() {
        // DONE is set first so that a failure reply still arriving cannot request another frame.
        // Pending DECODE requests and queued replies are then removed and the decode looper is
        // quit; getHandler blocks until the decode thread's handler exists.
        mState = State.DONE;
        mCameraManager.stopPreview();
        Handler decodeHandler = mDecodeThread.getHandler();
        decodeHandler.removeMessages(DecodeMsgData.DECODE);
        mDecodeThread.quit();
        removeMessages(DecodeMsgData.DECODE_SUCCEEDED);
        removeMessages(DecodeMsgData.DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (DEBUG) Log.d(TAG, "restartPreviewAndDecode(mState="+mState+")");
        if (mState == State.SUCCESS) {
            startPreviewAndDecode();
        }
    }
    
    private void startPreviewAndDecode() {
        if (DEBUG) Log.d(TAG, "restartPreviewAndDecode(mState="+mState+")");
        mState = State.PREVIEW;
        BarcodeType type = mScannerView.getBarcodeType();
        if (DEBUG) Log.d(TAG, "mCameraManager.requestPreviewFrame(type="+type+")");
        
        Rect rect = mScannerView.getPreviewRect();
        // The request carries no frame bytes. Its width and height come from the ScannerView's
        // size and become the frame dimensions that DecodeHandler crops against.
        DecodeMsgData data = new DecodeMsgData(type, null, rect, mScannerView.getWidth(), mScannerView.getHeight());
        Message message = mDecodeThread.getHandler().obtainMessage(DecodeMsgData.DECODE, data );
        // The source value rides in arg1 so DecodeHandler can echo it back in its reply.
        message.arg1 = data.source.getValue();
        message.replyTo = mMessenger;
        mCameraManager.requestPreviewFrame(message);
    }
    
    @Override
    public void startDecodeBitmap(Bitmap bitmap){
        if (DEBUG) Log.d(TAG, "restartPreviewAndDecode(mState="+mState+")");
        // PAUSE marks a bitmap decode in flight. The message goes straight to the decode thread
        // without involving the camera.
        mState = State.PAUSE;
        BarcodeType type = mScannerView.getBarcodeType();
        if (DEBUG) Log.d(TAG, "mCameraManager.requestPreviewFrame(type="+type+")");

        DecodeMsgData data = new DecodeMsgData(type, bitmap);
        Message message = mDecodeThread.getHandler().obtainMessage(DecodeMsgData.DECODE, data );
        message.arg1 = data.source.getValue();
        message.replyTo = mMessenger;
        message.sendToTarget();
    }
    
    /**
     * PREVIEW means a camera frame request is in flight; SUCCESS means the initial state or a
     * successful last decode; DONE means quit; PAUSE means a bitmap decode is in flight.
     */
    private enum State {
        PREVIEW,
        SUCCESS,
        DONE,
        PAUSE
    }

}
