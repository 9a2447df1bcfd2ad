/*
 * Shows one ImageView per page in a row and swaps their images as a ViewPager listener reports
 * selections. Changing the count or the margin rebuilds every point. Changing the images or the
 * position only reimages the existing points. Positions are used exactly as onPageSelected
 * delivers them, one point per index.
 */
package com.lee.android.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 圆点页面指示器：每一页一个点，当前页的点用选中的图片。作为ViewPager的页面监听使用。
 */
public class PointPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private int mPointCount;
	private int mNormalResId;
	private int mSelectedResId;
	private int mPointMargin;
	private int mCurrentPosition;

	public PointPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPointCount(int count) {
		mPointCount = count;
		// An out-of-range selection is reset. For example, position 4 goes back to 0 when the
		// count drops to 3.
		if (mCurrentPosition >= count) {
			mCurrentPosition = 0;
		}
		buildPoints();
	}

	public void setPointDrawableResId(int normalResId, int selectedResId) {
		mNormalResId = normalResId;
		mSelectedResId = selectedResId;
		updatePoints();
	}

	/**
	 * 相邻两个点的间距（像素）。
	 */
	public void setPointMargin(int margin) {
		mPointMargin = margin;
		buildPoints();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPosition = position;
		updatePoints();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void buildPoints() {
		removeAllViews();
		for (int i = 0; i < mPointCount; i++) {
			ImageView point = new ImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				// Margin goes only between points, so the first point sits flush with the start.
				params.leftMargin = mPointMargin;
			}
			addView(point, params);
		}
		updatePoints();
	}

	private void updatePoints() {
		for (int i = 0; i < getChildCount(); i++) {
			int resId = (i == mCurrentPosition) ? mSelectedResId : mNormalResId;
			// A zero id means no image has been set yet, so such points keep whatever image they
			// already show.
			if (resId != 0) {
				((ImageView) getChildAt(i)).setImageResource(resId);
			}
		}
	}
}
