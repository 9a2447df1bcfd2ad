/*
 * Caps the measured height of a FrameLayout. When a positive max is set, a height spec that is
 * UNSPECIFIED or larger than the max is replaced by an AT_MOST spec of the max before normal
 * measuring, so the layout can be shorter than the max but never taller.
 */
package com.lee.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度不超过最大值的FrameLayout。
 */
public class FrameLayoutWithMaxHeight extends FrameLayout {

    /** 最大高度（像素），不大于0表示不限制 */
    private int mMaxHeight;

    public FrameLayoutWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxHeight 最大高度（像素）
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // The new cap only takes effect on the next measure pass, so a layout is requested here.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with max 300: if the parent gives EXACTLY 500, the view is measured as AT_MOST
        // 300; if it gives EXACTLY 200, the spec is left unchanged; a max of 0 or less leaves
        // every spec unchanged.
        if (mMaxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
