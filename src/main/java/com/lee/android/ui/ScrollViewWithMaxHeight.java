/*
 * Caps a ScrollView's height. With a positive max, an UNSPECIFIED height spec or one larger than
 * the max becomes AT_MOST the max, so the view wraps short content and scrolls taller content
 * inside the cap.
 */
package com.lee.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 高度不超过最大值的ScrollView，内容更高时在这个高度内滚动。
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    /** 最大高度（像素），不大于0表示不限制 */
    private int mMaxHeight;

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param maxHeight 最大高度（像素）
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with max 300 inside a parent that gives UNSPECIFIED, such as another scroll
        // container, the view measures at most 300. A max of 0 or less leaves the spec unchanged.
        if (mMaxHeight > 0 && (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight)) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
