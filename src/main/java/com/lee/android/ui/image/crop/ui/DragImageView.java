/*
 * Moves an ImageView by laying it out again while the finger drags outside the crop window. Each
 * move is limited so the image stays inside the parent between its top and bottom bars and keeps
 * covering the crop window. The caller feeds in the parent size, bar heights and crop rectangle,
 * all in parent coordinates, and hears of each new position through the layout listener. The view
 * also rotates in 90-degree steps and can render its current look to a bitmap.
 */
package com.lee.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可拖动的图片：按在裁剪框外拖动时移动图片，图片不出父容器（除去上下栏），也始终盖住裁剪框。
 * 触摸事件由裁剪容器转来，坐标是容器中的坐标。
 */
public class DragImageView extends ImageView {

	/**
	 * 图片位置变化的监听。
	 */
	public interface OnDragViewLayoutChangedListener {

		public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom);
	}

	private int mParentWidth;
	private int mParentHeight;
	private int mTopBarHeight;
	private int mBottomBarHeight;
	/**
	 * Rectangle the image must keep covering. While it is empty, only the parent limits apply and
	 * any touch may start a drag.
	 */
	private final Rect mCropWindowRect = new Rect();
	/**
	 * Same radius the overlay uses to grab sides, so a touch within it is left to the overlay.
	 */
	private final float mTouchRadius;

	private boolean mDragging;
	private float mLastX;
	private float mLastY;

	private OnDragViewLayoutChangedListener mListener;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				CropOverlayView.TOUCH_RADIUS_DP, getResources().getDisplayMetrics());
	}

	public void setOnDragViewLayoutChangedListener(OnDragViewLayoutChangedListener listener) {
		mListener = listener;
	}

	public void setParentWidth(int parentWidth) {
		mParentWidth = parentWidth;
	}

	public void setParentHeight(int parentHeight) {
		mParentHeight = parentHeight;
	}

	/**
	 * 父容器上下栏的高度，图片不进入这两块。
	 */
	public void setBarHeight(int topBarHeight, int bottomBarHeight) {
		mTopBarHeight = topBarHeight;
		mBottomBarHeight = bottomBarHeight;
	}

	public void setCropWindowRect(Rect rect) {
		mCropWindowRect.set(rect);
	}

	/**
	 * 顺时针转90度，绕图片中心。
	 */
	public void rotate() {
		// Adds 90 and wraps, so 270 becomes 0.
		setRotation((getRotation() + 90) % 360);
	}

	/**
	 * 按现在显示的样子（包括旋转）画出图片，大小和这个View相同。
	 */
	public Bitmap createSnapShot() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// View.draw does not apply the view's own rotation, so the canvas is rotated about the
		// centre to match what is shown.
		canvas.rotate(getRotation(), getWidth() / 2f, getHeight() / 2f);
		draw(canvas);
		return bitmap;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListener != null) {
			// Runs for the layout calls in moveBy as well as normal layout, so the listener
			// follows each drag step.
			mListener.onLayoutChanged(changed, left, top, right, bottom);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按在裁剪框上（或它的边角附近）时由裁剪框处理
			mDragging = !isNearCropWindow(x, y);
			mLastX = x;
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				// Truncation keeps each move whole. Advancing the last point by the moved amount,
				// rather than setting it to x, carries the remainder: 3.7 moves 3 and keeps 0.7
				// for the next event.
				int dx = (int) (x - mLastX);
				int dy = (int) (y - mLastY);
				mLastX += dx;
				mLastY += dy;
				moveBy(dx, dy);
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			mDragging = false;
			break;
		}
		// Claims every event so the whole gesture keeps arriving.
		return true;
	}

	private boolean isNearCropWindow(float x, float y) {
		return !mCropWindowRect.isEmpty()
				&& x > mCropWindowRect.left - mTouchRadius && x < mCropWindowRect.right + mTouchRadius
				&& y > mCropWindowRect.top - mTouchRadius && y < mCropWindowRect.bottom + mTouchRadius;
	}

	private void moveBy(int dx, int dy) {
		int left = getLeft();
		int top = getTop();
		int right = getRight();
		int bottom = getBottom();
		// Parent limits: the left side stays at or right of 0, the right side within mParentWidth,
		// and the vertical span between the bars.
		int minDx = -left;
		int maxDx = mParentWidth - right;
		int minDy = mTopBarHeight - top;
		int maxDy = mParentHeight - mBottomBarHeight - bottom;
		if (!mCropWindowRect.isEmpty()) {
			// Cover limits: the image's right side may not move left of the window's right, nor
			// its left side right of the window's left. The same holds vertically.
			minDx = Math.max(minDx, mCropWindowRect.right - right);
			maxDx = Math.min(maxDx, mCropWindowRect.left - left);
			minDy = Math.max(minDy, mCropWindowRect.bottom - bottom);
			maxDy = Math.min(maxDy, mCropWindowRect.top - top);
		}
		// Limits that cross freeze that axis. For example, left 10, right 500 and a 480-wide
		// parent give minDx -10 and maxDx -20, so dx becomes 0.
		dx = (minDx > maxDx) ? 0 : Math.max(minDx, Math.min(maxDx, dx));
		dy = (minDy > maxDy) ? 0 : Math.max(minDy, Math.min(maxDy, dy));
		if (dx != 0 || dy != 0) {
			layout(left + dx, top + dy, right + dx, bottom + dy);
		}
	}
}
