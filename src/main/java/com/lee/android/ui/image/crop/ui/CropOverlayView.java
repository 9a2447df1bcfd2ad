/*
 * Draws a movable, resizable crop rectangle over an image and lets touches drag it, keeping it
 * inside the image bounds. The rectangle's four sides live in the Edge enum. initCropWindow sets
 * them, onActionDown and onActionMove change them, and onDraw reads them. Edge constants are
 * process-wide, so every instance of this view shares those coordinates. The caller supplies the
 * image bounds through setBitmapRect and the dimmed area through setBackgroundWindowRect. The
 * listener gets the rounded rectangle after each re-centring and when a press ends. With a fixed
 * aspect ratio, only corner drags resize the window.
 */
package com.lee.android.ui.image.crop.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lee.android.R;
import com.lee.android.ui.image.crop.ui.edge.Edge;

/**
 * 裁剪框：盖在图片上，框外变暗。按住框内拖动整个框，按住边或角改变框的大小，框不会超出图片。
 * 框的位置保存在Edge的四条边上。
 */
public class CropOverlayView extends View {

	/**
	 * 裁剪框改变的监听，手指抬起时回调。
	 */
	public interface OnCropWindowChangedListener {

		/**
		 * Receives the crop window rounded to whole pixels, in the same coordinates as the Edge
		 * values. It is called from initCropWindow and when a press ends, never during a drag.
		 */
		public void onCropWindowChanged(Rect rect);
	}

	/** 不显示参考线 */
	public static final int GUIDELINES_OFF = 0;
	/** 按住时显示参考线 */
	public static final int GUIDELINES_ON_TOUCH = 1;
	/** 一直显示参考线 */
	public static final int GUIDELINES_ON = 2;

	/** 触摸点离边或角在这个距离内就算按住了它，dp；DragImageView也用它避开裁剪框 */
	static final int TOUCH_RADIUS_DP = 24;
	/**
	 * Sizes of the corner marks and border in dp, turned into pixels once in init.
	 */
	private static final int CORNER_LENGTH_DP = 20;
	private static final int CORNER_THICKNESS_DP = 3;
	private static final int BORDER_THICKNESS_DP = 1;
	/** 初始裁剪框每边离图片边缘的比例 */
	private static final float INITIAL_PADDING_RATIO = 0.1f;

	/**
	 * Bounds the crop window must stay inside. While it is empty, onTouchEvent ignores every
	 * touch.
	 */
	private final Rect mBitmapRect = new Rect();
	/**
	 * Area that onDraw darkens outside the crop window.
	 */
	private final Rect mBackgroundRect = new Rect();

	private int mGuidelines = GUIDELINES_OFF;
	private boolean mFixAspectRatio;
	/**
	 * Aspect ratio parts, kept above zero by every setter. They are used only while
	 * mFixAspectRatio is true.
	 */
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private boolean mDrawCorner = true;

	private float mTouchRadius;
	private float mCornerLength;
	private float mCornerThickness;
	/**
	 * Smallest width or height a drag may give the window, read in pixels from a dimension
	 * resource.
	 */
	private float mMinCropLength;

	private Paint mBorderPaint;
	private Paint mGuidelinePaint;
	private Paint mCornerPaint;
	private Paint mBackgroundPaint;

	/** 按住的边；四条都按住表示拖动整个框 */
	private boolean mPressedLeft;
	private boolean mPressedTop;
	private boolean mPressedRight;
	private boolean mPressedBottom;
	/**
	 * Touch position of the previous event. Each move applies only the change since then.
	 */
	private float mLastX;
	private float mLastY;

	private OnCropWindowChangedListener mListener;

	public CropOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchRadius = dp(TOUCH_RADIUS_DP);
		mCornerLength = dp(CORNER_LENGTH_DP);
		mCornerThickness = dp(CORNER_THICKNESS_DP);
		mMinCropLength = getResources().getDimension(R.dimen.edit_image_crop_window_min_size);

		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(dp(BORDER_THICKNESS_DP));
		// Translucent white for the border, so the opaque white corner marks stand out.
		mBorderPaint.setColor(0xAAFFFFFF);

		mGuidelinePaint = new Paint();
		mGuidelinePaint.setStyle(Paint.Style.STROKE);
		mGuidelinePaint.setStrokeWidth(1);
		mGuidelinePaint.setColor(0xAAFFFFFF);

		mCornerPaint = new Paint();
		mCornerPaint.setStyle(Paint.Style.STROKE);
		mCornerPaint.setStrokeWidth(mCornerThickness);
		mCornerPaint.setColor(Color.WHITE);

		mBackgroundPaint = new Paint();
		// Uses the default fill style, painted as the dim layer.
		mBackgroundPaint.setColor(0xB0000000);
	}

	private float dp(int value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * A value of zero or below leaves that ratio part unchanged. Unlike the single setters, this
	 * does not re-centre the window.
	 */
	public void setInitialAttributeValues(int guidelines, boolean fixAspectRatio,
			int aspectRatioX, int aspectRatioY) {
		mGuidelines = guidelines;
		mFixAspectRatio = fixAspectRatio;
		if (aspectRatioX > 0) {
			mAspectRatioX = aspectRatioX;
		}
		if (aspectRatioY > 0) {
			mAspectRatioY = aspectRatioY;
		}
	}

	public void setOnCropWindowChangedListener(OnCropWindowChangedListener listener) {
		mListener = listener;
	}

	/**
	 * 变暗的背景范围。
	 */
	public void setBackgroundWindowRect(Rect rect) {
		mBackgroundRect.set(rect);
		invalidate();
	}

	/**
	 * 图片所在的范围；范围变了时裁剪框重新放到图片中间。
	 */
	public void setBitmapRect(Rect bitmapRect) {
		// An equal rectangle returns at once, so repeated layouts with the same bounds neither
		// reset the window nor redraw.
		if (!mBitmapRect.equals(bitmapRect)) {
			setBitmapRect(bitmapRect, true);
		}
	}

	/**
	 * 图片所在的范围；reset为false时裁剪框不动（图片被拖动时）。
	 */
	public void setBitmapRect(Rect bitmapRect, boolean reset) {
		mBitmapRect.set(bitmapRect);
		// With reset false the Edge values stay put, so a moved image only changes the bounds that
		// later drags are clamped to.
		if (reset) {
			initCropWindow();
		}
		invalidate();
	}

	/**
	 * 裁剪框重新放到图片中间。
	 */
	public void resetCropOverlayView() {
		initCropWindow();
	}

	/**
	 * 角的长度（像素）。
	 */
	public int getCropCornerSize() {
		// Truncates the pixel length; for example 52.5 becomes 52.
		return (int) mCornerLength;
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		mFixAspectRatio = fixAspectRatio;
		// Always re-centres the window and fires the listener, even when the flag did not change.
		initCropWindow();
	}

	public void setAspectRatioX(int aspectRatioX) {
		if (aspectRatioX > 0) {
			mAspectRatioX = aspectRatioX;
			if (mFixAspectRatio) {
				initCropWindow();
			}
		}
	}

	public void setAspectRatioY(int aspectRatioY) {
		if (aspectRatioY > 0) {
			mAspectRatioY = aspectRatioY;
			if (mFixAspectRatio) {
				initCropWindow();
			}
		}
	}

	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	public void setDrawCornerFlag(boolean flag) {
		mDrawCorner = flag;
		invalidate();
	}

	/**
	 * Fills 80% of the image on each axis, then shrinks one side to fit the ratio. For a 1000×600
	 * image at 1:1 the window starts at 800×480. Since 800/1 exceeds 480, the width becomes 480,
	 * and the window sits 260 in from the left and 60 in from the top.
	 */
	private void initCropWindow() {
		float width = mBitmapRect.width();
		float height = mBitmapRect.height();
		float windowWidth = width * (1 - 2 * INITIAL_PADDING_RATIO);
		float windowHeight = height * (1 - 2 * INITIAL_PADDING_RATIO);
		if (mFixAspectRatio) {
			float ratio = (float) mAspectRatioX / mAspectRatioY;
			if (windowWidth / ratio <= windowHeight) {
				windowHeight = windowWidth / ratio;
			} else {
				windowWidth = windowHeight * ratio;
			}
		}
		float left = mBitmapRect.left + (width - windowWidth) / 2;
		float top = mBitmapRect.top + (height - windowHeight) / 2;
		Edge.LEFT.setCoordinate(left);
		Edge.TOP.setCoordinate(top);
		Edge.RIGHT.setCoordinate(left + windowWidth);
		Edge.BOTTOM.setCoordinate(top + windowHeight);
		notifyCropWindowChanged();
		invalidate();
	}

	private void notifyCropWindowChanged() {
		if (mListener != null) {
			mListener.onCropWindowChanged(new Rect(Math.round(Edge.LEFT.getCoordinate()),
					Math.round(Edge.TOP.getCoordinate()), Math.round(Edge.RIGHT.getCoordinate()),
					Math.round(Edge.BOTTOM.getCoordinate())));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();

		// 框外变暗
		canvas.save();
		// The clip removes the window, so the dim fill covers only the part of mBackgroundRect
		// outside it. save and restore keep the clip off the guides and border drawn next.
		canvas.clipOutRect(left, top, right, bottom);
		canvas.drawRect(mBackgroundRect, mBackgroundPaint);
		canvas.restore();

		// 三等分参考线
		if (mGuidelines == GUIDELINES_ON || (mGuidelines == GUIDELINES_ON_TOUCH && isPressing())) {
			// Guides show when set ON, or when set ON_TOUCH while any side is pressed. They split
			// the window into thirds; a 300-wide window gets vertical lines at left+100 and
			// left+200.
			float thirdWidth = (right - left) / 3;
			float thirdHeight = (bottom - top) / 3;
			for (int i = 1; i <= 2; i++) {
				canvas.drawLine(left + thirdWidth * i, top, left + thirdWidth * i, bottom, mGuidelinePaint);
				canvas.drawLine(left, top + thirdHeight * i, right, top + thirdHeight * i, mGuidelinePaint);
			}
		}

		canvas.drawRect(left, top, right, bottom, mBorderPaint);

		if (mDrawCorner) {
			// Shifting by half the stroke width puts the thick corner strokes just outside the
			// one-dp border, hugging its corners.
			float offset = mCornerThickness / 2;
			float l = left - offset;
			float t = top - offset;
			float r = right + offset;
			float b = bottom + offset;
			// Each corner gets two strokes of mCornerLength, one along each side that meets there.
			canvas.drawLine(l, t, l + mCornerLength, t, mCornerPaint);
			canvas.drawLine(l, t, l, t + mCornerLength, mCornerPaint);
			canvas.drawLine(r, t, r - mCornerLength, t, mCornerPaint);
			canvas.drawLine(r, t, r, t + mCornerLength, mCornerPaint);
			canvas.drawLine(l, b, l + mCornerLength, b, mCornerPaint);
			canvas.drawLine(l, b, l, b - mCornerLength, mCornerPaint);
			canvas.drawLine(r, b, r - mCornerLength, b, mCornerPaint);
			canvas.drawLine(r, b, r, b - mCornerLength, mCornerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch go to other views while disabled or before any image
		// bounds are set.
		if (!isEnabled() || mBitmapRect.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onActionDown(event.getX(), event.getY());
			// A down is claimed even when nothing was grabbed, so the rest of the gesture still
			// comes here. The moves that follow then do nothing.
			return true;
		case MotionEvent.ACTION_MOVE:
			onActionMove(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a press that grabbed something clears the flags, redraws (hiding on-touch
			// guides) and reports the final window.
			if (isPressing()) {
				mPressedLeft = mPressedTop = mPressedRight = mPressedBottom = false;
				notifyCropWindowChanged();
				invalidate();
			}
			return true;
		default:
			return false;
		}
	}

	private boolean isPressing() {
		return mPressedLeft || mPressedTop || mPressedRight || mPressedBottom;
	}

	private void onActionDown(float x, float y) {
		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();
		// A side counts only if the touch also lies along that side's span, extended by the
		// radius. A touch far beyond a corner therefore grabs nothing.
		boolean inVerticalRange = y > top - mTouchRadius && y < bottom + mTouchRadius;
		boolean inHorizontalRange = x > left - mTouchRadius && x < right + mTouchRadius;

		// 离哪条边近就按住哪条边，两条相对的边都近时取更近的
		float toLeft = Math.abs(x - left);
		float toRight = Math.abs(x - right);
		float toTop = Math.abs(y - top);
		float toBottom = Math.abs(y - bottom);
		// Ties go to left and top. With left 100, right 120, a 24-pixel radius and x 112, toLeft
		// is 12 and toRight is 8, so right is pressed. A left press plus a top press drags that
		// corner.
		mPressedLeft = inVerticalRange && toLeft <= mTouchRadius && toLeft <= toRight;
		mPressedRight = inVerticalRange && toRight <= mTouchRadius && !mPressedLeft;
		mPressedTop = inHorizontalRange && toTop <= mTouchRadius && toTop <= toBottom;
		mPressedBottom = inHorizontalRange && toBottom <= mTouchRadius && !mPressedTop;

		// 没按住边而按在框内，拖动整个框
		if (!isPressing() && x > left && x < right && y > top && y < bottom) {
			// All four flags together mark a whole-window drag, which onActionMove tests first. A
			// touch outside the window and away from its sides leaves everything unpressed.
			mPressedLeft = mPressedTop = mPressedRight = mPressedBottom = true;
		}
		mLastX = x;
		mLastY = y;
		invalidate();
	}

	private void onActionMove(float x, float y) {
		if (!isPressing()) {
			return;
		}
		float dx = x - mLastX;
		float dy = y - mLastY;
		mLastX = x;
		mLastY = y;

		float left = Edge.LEFT.getCoordinate();
		float top = Edge.TOP.getCoordinate();
		float right = Edge.RIGHT.getCoordinate();
		float bottom = Edge.BOTTOM.getCoordinate();

		if (mPressedLeft && mPressedTop && mPressedRight && mPressedBottom) {
			// 整个框移动，不出图片
			dx = clamp(dx, mBitmapRect.left - left, mBitmapRect.right - right);
			dy = clamp(dy, mBitmapRect.top - top, mBitmapRect.bottom - bottom);
			Edge.LEFT.offset(dx);
			Edge.RIGHT.offset(dx);
			Edge.TOP.offset(dy);
			Edge.BOTTOM.offset(dy);
		} else if (mFixAspectRatio) {
			// With a fixed ratio only dx is used, and a drag on a single side without a corner is
			// ignored.
			moveCornerWithAspectRatio(dx, left, top, right, bottom);
		} else {
			if (mPressedLeft) {
				// Each pressed side stays inside the image and at least mMinCropLength from the
				// opposite side. Unpressed sides are left as they are.
				Edge.LEFT.setCoordinate(clamp(left + dx, mBitmapRect.left, right - mMinCropLength));
			}
			if (mPressedRight) {
				Edge.RIGHT.setCoordinate(clamp(right + dx, left + mMinCropLength, mBitmapRect.right));
			}
			if (mPressedTop) {
				Edge.TOP.setCoordinate(clamp(top + dy, mBitmapRect.top, bottom - mMinCropLength));
			}
			if (mPressedBottom) {
				Edge.BOTTOM.setCoordinate(clamp(bottom + dy, top + mMinCropLength, mBitmapRect.bottom));
			}
		}
		invalidate();
	}

	/**
	 * 固定宽高比时只能拖角：横向移动决定宽度，高度按比例跟着变，超出图片就不动。
	 */
	private void moveCornerWithAspectRatio(float dx, float left, float top, float right, float bottom) {
		// Both a horizontal and a vertical flag are needed, so only corner drags reach the resize
		// below.
		boolean horizontal = mPressedLeft || mPressedRight;
		boolean vertical = mPressedTop || mPressedBottom;
		if (!horizontal || !vertical) {
			return;
		}
		float newLeft = mPressedLeft ? clamp(left + dx, mBitmapRect.left, right - mMinCropLength) : left;
		float newRight = mPressedRight ? clamp(right + dx, left + mMinCropLength, mBitmapRect.right) : right;
		// Height follows the new width. At 4:3 with left at 100, a right corner dragged from 500
		// to 540 gives width 440 and height 330.
		float newHeight = (newRight - newLeft) * mAspectRatioY / mAspectRatioX;
		// The pressed vertical side moves while the opposite one stays fixed.
		float newTop = mPressedTop ? bottom - newHeight : top;
		float newBottom = mPressedBottom ? top + newHeight : bottom;
		// Any overflow drops this whole step instead of clamping it. mLastX has already advanced,
		// so the lost distance is not applied later.
		if (newTop < mBitmapRect.top || newBottom > mBitmapRect.bottom || newHeight < mMinCropLength) {
			return;
		}
		Edge.LEFT.setCoordinate(newLeft);
		Edge.RIGHT.setCoordinate(newRight);
		Edge.TOP.setCoordinate(newTop);
		Edge.BOTTOM.setCoordinate(newBottom);
	}

	/**
	 * If min exceeds max, the result is min.
	 */
	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}
}
