/*
 * Abstract View that draws a scanning frame in three steps on each onDraw: the finder box drawable
 * stretched over mPreviewRect, then the subclass's scan line, then the subclass's tips. The scan
 * line is created lazily through onCreateScanLine and bound to this view and to the same
 * mPreviewRect object. mPreviewRect must therefore be filled, by a subclass, before the frame and
 * line land anywhere useful.
 */
package com.lee.android.app.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lee.android.R;

public abstract class Viewfinder extends View {

    protected static final String TAG = "Viewfinder";

    private Drawable mFinderBoxDrawable;
    private ScanLine mScanLine;
    protected View mScanTipView;

    /**
     * Shared by reference with the scan line's bound, so update it in place and do not reassign
     * it.
     */
    protected Rect mPreviewRect = new Rect();

    public Viewfinder(Context context) {
        super(context);
        mFinderBoxDrawable = context.getResources().getDrawable(R.drawable.lib_barcode_scanner_center_image);
    }

    public void setScanTipView(View view) {
        mScanTipView = view;
    }

    public void setViewFinderDrawable(Drawable drawable) {
        mFinderBoxDrawable = drawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: later steps paint over earlier ones, so the line appears above the finder
        // box.
        onDrawFinder(canvas);
        onDrawScannerLine(canvas);
        onDrawTips(canvas);
    }

    //绘制取景框
    protected void onDrawFinder(Canvas canvas) {
        final Rect frame = mPreviewRect;
        if (mFinderBoxDrawable != null) {
            mFinderBoxDrawable.setBounds(frame);
            mFinderBoxDrawable.draw(canvas);
        }
    }

    protected abstract void onDrawScannerLine(Canvas canvas);

    protected abstract void onDrawTips(Canvas canvas);

    protected abstract ScanLine onCreateScanLine(Context context);

    public boolean isLog() {
        // Returns true unconditionally, so every isLog check in subclasses logs unless this is
        // overridden.
        return true;
    }

    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    public ScanLine getScanLine() {
        return mScanLine;
    }

    protected ScanLine createScanLineIfNeed() {
        // The scan line is built once. If onCreateScanLine returns null, creation is retried on
        // the next call and null is returned.
        if (mScanLine == null) {
            mScanLine = onCreateScanLine(getContext());
            if (mScanLine != null) {
                mScanLine.setHostView(this);
                mScanLine.setBound(mPreviewRect);
            }
        }
        return mScanLine;
    }

    public abstract void calcPreviewRect(int left, int top, int right, int bottom, Rect previewRect);
}
