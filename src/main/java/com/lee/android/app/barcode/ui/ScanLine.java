/*
 * Base for an animated line drawn inside a host view's bound. The owner sets the host view, bound,
 * paint and context. postInvalidateDelayed redraws only the bound's area and does nothing until
 * both the host and the bound are set.
 */
package com.lee.android.app.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public abstract class ScanLine {

    protected static final long ANIMATION_DELAY = 60;

    private View mHostView;
    private Rect mBound;
    private Paint mPaint;

    private Context mContext;

    public ScanLine(Context context) {
        mContext = context;
    }

    public void postInvalidateDelayed(long delay) {
        if (mHostView != null && mBound != null) {
            mHostView.postInvalidateDelayed(delay, mBound.left, mBound.top,
                    mBound.right, mBound.bottom);
        }
    }

    public abstract void draw(Canvas canvas);

    public void setHostView(View hostView) {
        this.mHostView = hostView;
    }

    public View getHostView() {
        return mHostView;
    }

    public Rect getBound() {
        return mBound;
    }

    public void setBound(Rect bound) {
        this.mBound = bound;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Twenty alpha values rise by 20 from 0 to 200 and fall back to 20. Stepping an index modulo
     * the length gives a repeating fade that does not repeat its endpoints.
     */
    protected static final int[] SCANNER_ALPHA = {0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200,
            180, 160, 140, 120, 100, 80, 60, 40, 20};
}//class end
