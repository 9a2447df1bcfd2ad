/*
 * Draws 1 px lines over the grid after its children are drawn: a line under every visible cell,
 * and a line on the right of every cell that is not in the last column. By default it measures
 * tall enough for every row, so the whole grid shows inside a scrolling parent.
 */
package com.lee.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 格子之间画分割线的GridView：每个格子的下边，以及除每行最后一列外的右边。
 * <p>
 * 默认按全部内容的高度测量（放在ScrollView等可滚动的容器里时整张表格都显示出来），
 * 需要自己滚动时用{@link #setWrapContentEnabled(boolean)}关掉。
 */
public class GridViewWithDivider extends GridView {

    /** 分割线颜色 */
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    /** 是否按全部内容的高度测量 */
    private boolean mWrapContentEnabled = true;

    /** 分割线画笔 */
    private final Paint mDividerPaint = new Paint();

    public GridViewWithDivider(Context context) {
        this(context, null);
    }

    public GridViewWithDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDividerPaint.setColor(DIVIDER_COLOR);
        mDividerPaint.setStrokeWidth(1);
    }

    /**
     * @param enabled true时按全部内容的高度测量，false时按父View给的高度测量、自己滚动
     */
    public void setWrapContentEnabled(boolean enabled) {
        mWrapContentEnabled = enabled;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWrapContentEnabled) {
            // An AT_MOST spec with a huge size makes GridView measure all rows. Shifting right by
            // 2 keeps the size inside the bits a MeasureSpec has left beside its mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        // The column count can be zero or less before columns are resolved, and this check guards
        // the modulo below.
        if (columns <= 0) {
            return;
        }
        int firstPosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column comes from the adapter position, not the child index, so it stays right
            // while scrolling. Example with 3 columns: positions 2, 5 and 8 end their rows and get
            // no right line.
            if ((firstPosition + i + 1) % columns != 0) {
                canvas.drawLine(child.getRight(), child.getTop(), child.getRight(),
                        child.getBottom(), mDividerPaint);
            }
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                    child.getBottom(), mDividerPaint);
        }
    }
}
