/*
 * Holds the camera and decides once, when constructed, whether this manager drives focusing. It
 * does so only when the camera's current focus mode is auto or macro and the opened camera is not
 * the front one. Subclasses supply start, stop and the focus callback, and read that decision
 * through isUseAutoFocus.
 */
package com.google.zxing.client.android.camera.focus.manager;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.client.android.camera.open.OpenCameraInterface;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractAutoFocusManager implements IAutoFocusManager {

    public static final String TAG = "AbstractAutoFocusManager";
    public static final boolean DEBUG = true; 
    
    /**
     * Focus modes in which focusing has to be requested through an explicit call. The static block
     * fills it once.
     */
    private static final Collection<String> FOCUS_MODES_CALLING_AF;
    
    Camera mCamera;
    boolean mUseAutoFocus;

    static {
        FOCUS_MODES_CALLING_AF = new ArrayList<String>(2);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }
    
    public AbstractAutoFocusManager(Context context, Camera camera) {
        this.mCamera = camera;
        
        String currentFocusMode = camera.getParameters().getFocusMode();
        // For example, mode "macro" on a back camera gives true, while "auto" on the front camera
        // gives false.
        mUseAutoFocus = FOCUS_MODES_CALLING_AF.contains(currentFocusMode) && !OpenCameraInterface.isFrontCamera();
        if(DEBUG) {
            Log.i(TAG, "Current focus mode '" + currentFocusMode + "'; use auto focus? " + mUseAutoFocus);
        }
    }
    
    @Override
    public boolean isUseAutoFocus() {
        return mUseAutoFocus;
    }
    
    @Override
    public abstract void start();

    @Override
    public abstract void stop();
    
    @Override
    public abstract void onAutoFocus(boolean success, Camera camera);
}
