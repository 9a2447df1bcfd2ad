/*
 * A viewfinder that centres a preview rectangle in the view and draws the base finder box with a
 * MovingScanLine over it. It draws no tips. calcPreviewRect writes its result into a Rect the
 * caller supplies. setPreviewRect copies a rectangle into mPreviewRect, which the scan line also
 * holds as its bound.
 */
package com.lee.android.app.barcode.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

public class QRCodeViewfinder extends Viewfinder {

    protected static final int MIN_FRAME_WIDTH = 175;
    protected static final int MIN_FRAME_HEIGHT = 175;
    protected static final int MAX_FRAME_WIDTH = 600;
    protected static final int MAX_FRAME_HEIGHT = 600;

    /**
     * 预览框相对视图的大小比例
     */
    private static final float SCALE_PREVIEW_FRAME = 0.8f;

    protected static final long ANIMATION_DELAY = 60;

    public QRCodeViewfinder(Context context) {
        super(context);
    }

    public void setPreviewRect(Rect previewRect) {
        // Copies values instead of replacing the object, so the scan line keeps seeing the same
        // Rect it was bound to.
        mPreviewRect.set(previewRect);
    }

    @Override
    protected ScanLine onCreateScanLine(Context context) {
        return new MovingScanLine(context);
    }

    @Override
    protected void onDrawScannerLine(Canvas canvas) {
        final ScanLine scanLine = createScanLineIfNeed();
        if (scanLine != null) {
            scanLine.draw(canvas);
            // Invalidates the whole view every 60 ms, in addition to the scan line's own 10 ms
            // invalidation of its bound.
            postInvalidateDelayed(ANIMATION_DELAY);
        }
    }

    @Override
    protected void onDrawTips(Canvas canvas) {
    }

    @Override
    public void calcPreviewRect(final int left,
                                final int top,
                                final int right,
                                final int bottom, Rect previewRect) {
        final int viewWidth = right - left;
        final int viewHeight = bottom - top;
        if (isLog()) {
            Log.d(TAG, "calculate(left=" + left + ", top=" + top + ", right=" + right + ", " +
                    "bottom=" + bottom + ", x=" + viewWidth + ", y=" + viewHeight + ")");
        }

        // The width is 80% of the view, clamped to the range 175 to 600.
        int width = (int) (viewWidth * SCALE_PREVIEW_FRAME);
        if (width < MIN_FRAME_WIDTH) {
            width = MIN_FRAME_WIDTH;
        } else if (width > MAX_FRAME_WIDTH) {
            width = MAX_FRAME_WIDTH;
        }
        // The height is capped at the width and then clamped to 175 to 600. Example: for a
        // 1080x1920 view, the width 864 becomes 600 and the height 1536 becomes 600.
        int height = (int) (viewHeight * SCALE_PREVIEW_FRAME);
        //高度不超过宽度
        height = Math.min(width, height);
        if (height < MIN_FRAME_HEIGHT) {
            height = MIN_FRAME_HEIGHT;
        } else if (height > MAX_FRAME_HEIGHT) {
            height = MAX_FRAME_HEIGHT;
        }
        // Centres the frame. In the 1080x1920 example the rectangle is (240, 660, 840, 1260). A
        // view narrower than 175 gives a negative offset, for example (150 - 175) / 2 = -12.
        int leftOffset = (viewWidth - width) / 2;
        int topOffset = (viewHeight - height) / 2;
        previewRect.set(leftOffset,
                topOffset,
                leftOffset + width,
                topOffset + height);

        if (isLog()) {
            Log.d(TAG, "Calculated framing rect: " + previewRect);
        }
    }

}
