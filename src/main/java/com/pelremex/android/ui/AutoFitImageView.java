/*
 * Resizes a network image view to keep a set width-to-height ratio inside the sizes its parent
 * offers. While the ratio is positive, onMeasure hands the parent's measure specs to the nested
 * measurer and applies the width and height it computes. Otherwise NetImageView measures as usual.
 * The measurer keeps its last result as state, which the getters and spec builders read back after
 * a call to measure.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AutoFitImageView extends NetImageView {

    /**
     * Ratio of width to height. Any value of zero or less, including this starting -1, leaves
     * measuring to NetImageView.
     */
    private float mAspectRatio = -1;

    private ViewAspectRatioMeasurer mVarm = null;

    public AutoFitImageView(Context context) {
        super(context);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(float aspectRatio) {
        // A new layout pass is requested only when the value changes, so setting the same ratio
        // again costs nothing.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            if (mVarm == null) {
                // The measurer is built once with the ratio current at that moment. The
                // three-argument measure call below passes the current ratio each time, so later
                // changes still apply.
                mVarm = new ViewAspectRatioMeasurer(mAspectRatio);
            }
            mVarm.measure(widthMeasureSpec, heightMeasureSpec, mAspectRatio);
            setMeasuredDimension(
                    mVarm.getMeasuredWidth(), mVarm.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static class ViewAspectRatioMeasurer {

        private double aspectRatio;

        /**
         * Stays null until measure runs. Until then the getters throw IllegalStateException.
         */
        private Integer measuredWidth = null;

        private Integer measuredHeight = null;

        public ViewAspectRatioMeasurer(double value) {

            aspectRatio = value;
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec) {

            measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
        }

        public void measure(int widthMeasureSpec, int heightMeasureSpec, double targetAspectRatio) {

            int targetWidth;
            int targetHeight;

            int widthMeasureMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthMeasureSize;
            switch (widthMeasureMode) {
            case View.MeasureSpec.UNSPECIFIED:
                // An unspecified dimension counts as unbounded, so only the other dimension and
                // the ratio can limit it.
                widthMeasureSize = Integer.MAX_VALUE;
                break;

            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
            default:
                widthMeasureSize = View.MeasureSpec.getSize(widthMeasureSpec);
                break;

            }
            int heightMeasureMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightMeasureSize;
            switch (heightMeasureMode) {
            case View.MeasureSpec.UNSPECIFIED:
                heightMeasureSize = Integer.MAX_VALUE;
                break;

            case View.MeasureSpec.AT_MOST:
            case View.MeasureSpec.EXACTLY:
            default:
                heightMeasureSize = View.MeasureSpec.getSize(heightMeasureSpec);
                break;

            }
            // When both dimensions are exact, the parent's sizes are used unchanged and the ratio
            // is ignored.
            if (heightMeasureMode == View.MeasureSpec.EXACTLY
                    && widthMeasureMode == View.MeasureSpec.EXACTLY) {

                targetWidth = widthMeasureSize;
                targetHeight = heightMeasureSize;
            } else if (heightMeasureMode == View.MeasureSpec.EXACTLY) {

                // Height is fixed, so width follows from it but never exceeds the space available.
                // Height is then recomputed from that width. Example: width AT_MOST 300, height
                // EXACTLY 200, ratio 2 gives width min(300, 400) = 300 and height 150, below the
                // exact height.
                targetWidth = (int) Math.min(widthMeasureSize, (double) heightMeasureSize
                        * targetAspectRatio);
                targetHeight = (int) (((double) targetWidth) / targetAspectRatio);
            } else if (widthMeasureMode == View.MeasureSpec.EXACTLY) {

                // Mirror of the case above. Example: width EXACTLY 400, height AT_MOST 150, ratio
                // 2 gives height min(150, 200) = 150 and width 300.
                targetHeight = (int) Math.min(heightMeasureSize, ((double) widthMeasureSize)
                        / targetAspectRatio);
                targetWidth = (int) (((double) targetHeight) * targetAspectRatio);
            } else {

                // Neither side is exact, so the side that would overflow is the one scaled down.
                // Example: ratio 1.5 and height 200 mean width 400 > 300, so height stays 200 and
                // width becomes 300. With width 250, width is kept and height becomes 166.
                if (widthMeasureSize > heightMeasureSize * targetAspectRatio) {

                    targetHeight = heightMeasureSize;
                    targetWidth = (int) (((double) targetHeight) * targetAspectRatio);
                } else {

                    targetWidth = widthMeasureSize;
                    targetHeight = (int) (((double) targetWidth) / targetAspectRatio);
                }

            }

            measuredWidth = targetWidth;
            measuredHeight = targetHeight;
        }

        public int getMeasuredWidth() {

            if (measuredWidth == null) {
                throw (new IllegalStateException(
                        "You need to run measure() before trying to get measured dimensions"));
            } else {
                return measuredWidth;
            }
        }

        public int getMeasuredHeight() {

            if (measuredHeight == null) {
                throw (new IllegalStateException(
                        "You need to run measure() before trying to get measured dimensions"));
            } else {
                return measuredHeight;
            }
        }

        /**
         * Call this only after measure. A null measuredWidth fails when it is unboxed to int.
         */
        public int makeWidthMeasureSpec() {

            return View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY);
        }

        public int makeHeightMeasureSpec() {

            return View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY);
        }
    }
}
