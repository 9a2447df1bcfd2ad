/*
 * Abstract camera scanning view: it inflates a layout holding a SurfaceView, lays an optional
 * subclass-supplied Viewfinder over it, and drives the camera from the host's lifecycle calls.
 * onResume creates the CameraManager and, once a surface exists, opens the camera and creates a
 * RepeatedScannerHandler that decodes on its own thread; onPause tears both down. Two flags gate
 * camera start: mIsResume, set by onResume and onPause, and mHasSurface, set by the surface
 * callbacks. The deferred start paths re-check mIsResume before running. Decode outcomes come back
 * through handleDecodeResult, which forwards them to the registered OnBarcodeDecodeListener.
 */
package com.lee.android.app.barcode;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.camera.focus.factory.RepeatedAutoFocusManagerFactory;
import com.lee.android.R;
import com.lee.android.app.barcode.decode.DecodeSource;
import com.lee.android.app.barcode.decode.RepeatedScannerHandler;
import com.lee.android.app.barcode.decode.ScannerHandler;
import com.lee.android.app.barcode.ui.Viewfinder;

public abstract class ScannerView extends RelativeLayout implements SurfaceHolder.Callback {
    public static final boolean DEBUG = Configuration.DEBUG | true;
    public static final String TAG = "ScannerView";

    /**
     * Delay in milliseconds before opening the camera when onResume finds the surface already
     * created.
     */
    private static final int INIT_CAMERA_DELAY_TIME = 100;
    
    /**
     * Created by initCamera after the driver opens and set to null in onPause; startScanBarcode
     * does nothing while it is null.
     */
    private ScannerHandler mScanHandler;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether initScan opens the
     * camera now or waits for the surface callback.
     */
    private boolean mHasSurface;
    
    private boolean mIsResume = false;
    
    private CameraManager mCameraManager;
    
    private SurfaceView mSurfaceView;
    private Viewfinder mViewfinder;
    
    private OnBarcodeDecodeListener mBarcodeDecodeListener;
    
    /**
     * Inflated from a ViewStub on the first camera failure and reused afterwards.
     */
    private View mCameraErrorView;
    
    /**
     * Receives each outcome from handleDecodeResult; this view ignores the boolean return values.
     */
    public static interface OnBarcodeDecodeListener{
        public boolean onDecodeSuccess(DecodeSource source ,Result result);
        public boolean onDecodeFailed(DecodeSource source ,Result result);
    }

    public ScannerView(Context context) {
        super(context);
        init();
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.lib_barcode_scan_layout, this);
        
        mSurfaceView = (SurfaceView) findViewById(R.id.barcode_surface_view);
        mHasSurface = false;
        
        // Runs inside the superclass constructor, so a subclass's own field initializers have not
        // run yet when createViewfinder is called. Returning null leaves only the camera surface,
        // and getPreviewRect then returns null.
        mViewfinder = createViewfinder();
        if(mViewfinder != null){
            FrameLayout scannerRoot = (FrameLayout) findViewById(R.id.barcode_scanner_surface_container);
            scannerRoot.addView(mViewfinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes only when the bounds change, passing the viewfinder's current rect as the
        // last argument. The rect that getPreviewRect returns is what the handler sends as the
        // crop area for each frame.
        if(changed  && mViewfinder != null){
            mViewfinder.calcPreviewRect(l, t, r, b, mViewfinder.getPreviewRect());
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "surfaceCreated()");
        // On first creation the camera start is posted so it runs after this callback returns, and
        // it re-checks isResumed in case onPause came in between. If the view is not resumed yet,
        // onResume's initScan starts the camera later through its delayed path.
        if (!mHasSurface) {
            mHasSurface = true;
            if(isResumed()){
                post(new Runnable() {
                    
                    @Override
                    public void run() {
                        if(isResumed()){
                            initCamera(holder);
                            startScanBarcode();
                        }
                    }
                });
                
            }
        } else {
            // The surface is already marked present, so the camera starts at once without the
            // resume check. initCamera returns early if the driver is already open.
            initCamera(holder);
            startScanBarcode();
        }
    }
    
    private void startScanBarcode(){
        if(mScanHandler != null){
            mScanHandler.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (DEBUG) Log.d(TAG, "surfaceChanged()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (DEBUG) Log.d(TAG, "surfaceDestroyed()");
        // Only clears the flag; onPause and onStop close the camera, and closeCamera then drops
        // this callback registration.
        mHasSurface = false;
    }
    
    public boolean isResumed(){
        return mIsResume;
    }

    public void onResume() {
        Context context = getContext();
        // The CameraManager is created once and kept across pause and resume cycles; onPause only
        // closes its driver.
        if (mCameraManager == null) {
            mCameraManager = new CameraManager(context, new RepeatedAutoFocusManagerFactory());
        }
        mIsResume = true;
        initScan();
    }
    
    public void onPause() {
        // The handler is quit first, which stops the preview and drains pending decode messages,
        // and only then is the driver closed. Setting the handler to null lets the next initCamera
        // build a fresh one.
        if (mScanHandler != null) {
            mScanHandler.quitSynchronously();
            mScanHandler = null;
        }
        if (DEBUG) Log.d(TAG, "mCameraManager.closeDriver()");
        mIsResume = false;
        closeCamera();
    }

    public void onStart() {
        
    }

    public void onStop() {
        // Closes the driver only if it is still open, since onPause normally has closed it
        // already.
        if (mCameraManager != null && mCameraManager.isOpen()) {
            closeCamera();
        }
    }

    public void onDestroy() {

    }
    
    /**
     * Read by the handler on every frame request, so an override can change the scanned category
     * between frames.
     */
    public BarcodeType getBarcodeType(){
        return BarcodeType.ALL;
    }
    
    public Rect getPreviewRect(){
        return mViewfinder != null ? mViewfinder.getPreviewRect() : null;
    }
    
    /**
     * Called by RepeatedScannerHandler for every decode reply. A null result, sent for each failed
     * attempt, goes to onDecodeFailed along with its source.
     */
    public void handleDecodeResult(Result result, DecodeSource source) {
        if (result != null) {
            Log.e(TAG, "handleDecodeResult  result = " + result.getText());
            if(mBarcodeDecodeListener != null){
                mBarcodeDecodeListener.onDecodeSuccess(source, result);
            }
        } else {
            Log.i(TAG, "handleDecodeResult  result = null");
            if(mBarcodeDecodeListener != null){
                mBarcodeDecodeListener.onDecodeFailed(source, result);
            }
        }
    }
    
    public void setOnBarcodeDecodeListener(OnBarcodeDecodeListener listener){
        mBarcodeDecodeListener = listener;
    }
    
    /**
     * If the surface already exists, the camera opens after INIT_CAMERA_DELAY_TIME (100 ms),
     * provided the view is still resumed. Otherwise this view registers as the surface callback
     * and surfaceCreated starts the camera.
     */
    private void initScan(){
        final SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        if (mHasSurface) {
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if(isResumed()){
                        initCamera(surfaceHolder);
                        startScanBarcode();
                    }
                }
            }, INIT_CAMERA_DELAY_TIME);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }
    
    private void closeCamera() {
        mCameraManager.closeDriver();
        // When the surface is gone, the callback is removed here and re-added by the next
        // initScan, which takes that branch because mHasSurface is false.
        if (!mHasSurface) {
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
    }
    
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the driver is open only logs and returns, leaving the existing
        // handler untouched.
        if (mCameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            if (DEBUG) Log.d(TAG, "mCameraManager.openDriver(surfaceHolder)");
            mCameraManager.openDriver(surfaceHolder);
            // Creating the mScanHandler starts the preview, which can also throw.
            if (mScanHandler == null) {
                mScanHandler = getSacnnerHandler();
            }
        } catch (Exception e) {
            Log.e(TAG, "showCameraErrorView()", e);
            showCameraErrorView();
        }
    }
    
    public void showCameraErrorView(){
        if(mCameraErrorView == null){
            mCameraErrorView = ((ViewStub)findViewById(R.id.barcode_camera_error_root)).inflate();
        }
        mCameraErrorView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Stops the preview around the torch change and restarts it. Returns false only if one of
     * those calls throws, and true even when no CameraManager exists yet.
     */
    public boolean toggleTorch(boolean on){
        boolean bHandled = false;
        if(!bHandled){
            try {
                if(DEBUG) Log.d(TAG, "onTorchSwitch   on = " + on);
                if(mCameraManager != null){
                    mCameraManager.stopPreview();
                    mCameraManager.setTorch(on);
                    mCameraManager.startPreview();
                }
                bHandled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bHandled;
    }
    
    protected void decodeBitmap(Uri uri){
        
    }
    
    /**
     * Each call makes a new RepeatedScannerHandler, which starts its own decode thread and the
     * camera preview.
     */
    private ScannerHandler getSacnnerHandler(){
        return new RepeatedScannerHandler(this, mCameraManager);
    }
    protected abstract Viewfinder createViewfinder();
}
