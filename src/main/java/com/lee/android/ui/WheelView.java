/*
 * Draws decorations over a Gallery's children after they are drawn. These are a full-width band
 * the height of the selected child, centered on the Gallery's center line, plus a top shadow above
 * that band and a bottom shadow below it; any of the three is skipped when null. The setters only
 * store drawables and invalidate, and every bound is recomputed on each draw.
 */
package com.lee.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 竖直滚轮：在{@link Gallery}的条目上面，中间选中行画选择框，选中行以上和以下各画一块渐隐阴影。
 */
public class WheelView extends Gallery {

    /** 中间选中行的选择框 */
    private Drawable mSelectorDrawable;
    /** 上方阴影 */
    private Drawable mTopShadow;
    /** 下方阴影 */
    private Drawable mBottomShadow;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param selector 画在选中行上的Drawable，null表示不画
     */
    public void setSelectorDrawable(Drawable selector) {
        mSelectorDrawable = selector;
        invalidate();
    }

    /**
     * @param top 画在选中行以上的阴影
     * @param bottom 画在选中行以下的阴影
     */
    public void setShadowDrawable(Drawable top, Drawable bottom) {
        mTopShadow = top;
        mBottomShadow = bottom;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 选中行以选中条目的高度居中；没有选中条目时只画阴影
        View selected = getSelectedView();
        // Uses the selected child's height, not its position, so the band stays fixed while items
        // scroll under it.
        int itemHeight = selected != null ? selected.getHeight() : 0;
        int width = getWidth();
        // Example: center 190 and item height 60 give a band from 160 to 220, a top shadow from 0
        // to 160, and a bottom shadow from 220 to the view's height.
        int selectorTop = getCenterOfGallery() - itemHeight / 2;
        int selectorBottom = selectorTop + itemHeight;
        if (mTopShadow != null) {
            mTopShadow.setBounds(0, 0, width, selectorTop);
            mTopShadow.draw(canvas);
        }
        if (mBottomShadow != null) {
            mBottomShadow.setBounds(0, selectorBottom, width, getHeight());
            mBottomShadow.draw(canvas);
        }
        if (mSelectorDrawable != null) {
            mSelectorDrawable.setBounds(0, selectorTop, width, selectorBottom);
            mSelectorDrawable.draw(canvas);
        }
    }
}
