/*
 * Animates a scan line drawable that moves up and down inside the ScanLine bound. On the first
 * draw it derives an inner area by insetting the bound horizontally and vertically. Each later
 * draw places the drawable at that area's top plus mScannerY, advances the offset with
 * calcScannerY, and schedules a redraw of the bound after 10 ms. draw reads getBound(), so the
 * owner must set the bound before the first draw, as Viewfinder.createScanLineIfNeed does.
 */
package com.lee.android.app.barcode.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.lee.android.R;
import com.lee.android.utils.DensityUtils;

public class MovingScanLine extends ScanLine {

    protected static final int OFFSET = 5;
    protected static final int HOR_OFFSET = 5;
    private static final int MOVING_STEP = 3;
    protected static final long ANIMATION_DELAY = 10;

    private int mLineMarginBottom;
    private int mLineMarginTop;
    private Drawable mLineDrawable;

    private final Rect mLineDrawableBound;
    private final Rect mRealBound;

    /**
     * Kept between 0 and mRealBound.height(), and measured from mRealBound.top.
     */
    private int mScannerY = 0;//类似于Y偏移量
    private boolean mIsMoveDown = true;

    //移动的步长，例如：每隔10ms移动一个步长
    private int mStep = 0;

    public MovingScanLine(Context context) {
        super(context);
        Resources res = context.getResources();
        setMovingLineDrawable(res.getDrawable(
                R.drawable.lib_barcode_scan_line));
        mLineDrawableBound = new Rect(); // 实例化移动扫描线Rect、扫描线的真实范围
        mRealBound = new Rect();

        // The 3 dp step is converted to pixels by DensityUtils, so the line moves the same visual
        // distance on any screen density.
        mStep = DensityUtils.dip2px(context, MOVING_STEP);// 将dp转为pix
    }

    public void setMovingLineDrawable(Drawable lineDrawable) {
        this.mLineDrawable = lineDrawable;

        if (this.mLineDrawable != null) {
            // 设置扫描线Drawable的上下边距

            mLineMarginTop = 0;
            // The bottom margin reserves the drawable's own height, so at the largest offset the
            // drawable still ends inside the inset area.
            mLineMarginBottom = mLineDrawable.getIntrinsicHeight();
        }
    }


    @Override
    public void draw(Canvas canvas) {

        if (this.mLineDrawable != null) {
            //只初始化了一次，第一次绘制的时候
            if (mRealBound.isEmpty()) {
                // dip转像素
                final int offset = DensityUtils.dip2px(getContext(), OFFSET);
                final int horOffset = DensityUtils.dip2px(getContext(), HOR_OFFSET);

                // 扫描线的范围（去除掉上下边距）
                mRealBound.set(getBound());
                mRealBound.left += horOffset;
                mRealBound.right -= horOffset;
                mRealBound.top += (mLineMarginTop + offset);
                // Example: with bound top 100, bottom 500, a 10 px offset and a 6 px drawable, the
                // area runs from 110 to 500 - 16 = 484.
                mRealBound.bottom -= (mLineMarginBottom + offset);

                //宽高与之前保持一致
                mLineDrawableBound.set(mRealBound.left, 0, mRealBound.right, mLineDrawable.getIntrinsicHeight());
                mLineDrawable.setBounds(mLineDrawableBound);
            }

            // offsetTo keeps the left edge and size and moves only the top edge to the area top
            // plus the current offset.
            mLineDrawableBound.offsetTo(mLineDrawableBound.left, mRealBound.top + mScannerY);
            mLineDrawable.setBounds(mLineDrawableBound);
            mLineDrawable.draw(canvas);

            // 计算扫描线的y轴偏移量（上下移动，实际上是通过改变y轴的值）
            calcScannerY();

            // 延迟刷新扫描线所在区域
            postInvalidateDelayed(ANIMATION_DELAY);
        }
    }

    /**
     * 计算扫描线对于取景框上边的Y偏移量
     */
    protected void calcScannerY() {
        // Bounces the offset. Example: with height 374 and step 6, the 63rd step gives 378, which
        // is clamped to 374 and reverses direction. Going back up, the offset is clamped at 0 and
        // turns down again.
        final int realHeight = mRealBound.height();
        if (mIsMoveDown) {
            mScannerY += mStep;
            if (mScannerY >= realHeight) {
                mIsMoveDown = false;
                mScannerY = realHeight;
            }
        } else {
            mScannerY -= mStep;
            if (mScannerY <= 0) {
                mIsMoveDown = true;
                mScannerY = 0;
            }
        }
    }

    /**
     * 向下移动并且到底部时候，从顶部开始向下
     */
    protected void calcScannerYOneWay() {
        // Wraps to 0 at the bottom and leaves mIsMoveDown true, so the line always travels
        // downward. This does nothing while mIsMoveDown is false.
        final int realHeight = mRealBound.height();
        if (mIsMoveDown) {// 向下移动
            mScannerY += mStep;
            if (mScannerY >= realHeight) { // 到底部，从顶部开始
                mIsMoveDown = true;
                mScannerY = 0;
            }
        }
    }

}//class end
