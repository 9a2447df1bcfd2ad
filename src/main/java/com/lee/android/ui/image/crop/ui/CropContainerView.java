/*
 * Hosts a draggable image view under a crop overlay, sizes the image to fit the space between the
 * top and bottom bars, and cuts the selected region out of a snapshot of the image. init inflates
 * both children and registers this view as the listener of each. onMeasure computes the image size
 * and its on-screen rectangle and hands that to the overlay. Overlay changes go to the image view,
 * and image layout changes are clamped and passed back to the overlay. All touches are intercepted
 * here and forwarded to both children. getCroppedImage reads the crop edges from Edge.
 */
package com.lee.android.ui.image.crop.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lee.android.R;
import com.lee.android.ui.image.crop.ui.edge.Edge;

/***
 * 裁剪处理
 *
 */
public class CropContainerView extends FrameLayout implements
        DragImageView.OnDragViewLayoutChangedListener,
        CropOverlayView.OnCropWindowChangedListener {
    public static final boolean DEBUG = true;
    private static final String TAG = "CropContainerView";
    private static final int DEFAULT_IMAGE_RESOURCE = 0;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String SAVE_INSTANCE_STATE_PARAM = "instanceState";
    private static final String DEGREES_ROTATED = "DEGREES_ROTATED";
    public static final int DEFAULT_GUIDELINES = 0;

    public static final boolean DEFAULT_FIXED_ASPECT_RATIO = false;
    public static final int DEFAULT_ASPECT_RATIO_X = 1;
    public static final int DEFAULT_ASPECT_RATIO_Y = 1;

    public static final int DEGREE_360 = 360;

    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    /**
     * Shared empty rectangle given to the overlay while no bitmap is loaded.
     */
    private static final Rect EMPTY_RECT = new Rect();

    private DragImageView mImageView;
    private Bitmap mBitmap;

    /**
     * Sum of the rotations applied through rotateBitmap, reduced modulo 360 after each call.
     */
    private int mDegreesRotated = 0;
    private int mGuidelines = DEFAULT_GUIDELINES;
    private boolean mFixAspectRatio = DEFAULT_FIXED_ASPECT_RATIO;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;
    private int mImageResource = DEFAULT_IMAGE_RESOURCE;


    /**
     * Smallest width or height the image may be laid out at, read from a dimension resource in
     * init.
     */
    private int mMinImageViewSize;
    /**
     * Image layout size computed in onMeasure and written into the image view's layout params.
     */
    private int mImageLayoutWidth;
    private int mImageLayoutHeight;

    //actionbar高度
    private int mActionBarHeight;
    /**
     * Both bar heights are set to zero in init and are not changed elsewhere in this class.
     */
    private int mBottomBarHeight;

    private CropOverlayView mCropOverlayView;

    public CropContainerView(Context context) {
        super(context);
        init(context);
    }

    public CropContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the parent state together with the rotation so both survive recreation.
        Bundle bundle = new Bundle();
        bundle.putParcelable(SAVE_INSTANCE_STATE_PARAM, super.onSaveInstanceState());
        bundle.putInt(DEGREES_ROTATED, mDegreesRotated);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (mBitmap != null) {
                // The rotation is restored only when a bitmap is already loaded. rotateBitmap adds
                // its argument to mDegreesRotated, so the saved value is put back afterwards. For
                // a saved 90, the field becomes 180 inside rotateBitmap and is reset to 90.
                mDegreesRotated = bundle.getInt(DEGREES_ROTATED);

                int tempDegrees = mDegreesRotated;
                rotateBitmap(mDegreesRotated);
                mDegreesRotated = tempDegrees;
            }
            super.onRestoreInstanceState(bundle.getParcelable(SAVE_INSTANCE_STATE_PARAM));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure");
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width = widthSize;

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;

        if (mBitmap != null) {
            // A height spec of 0 falls back to the bitmap's own height.
            height = heightSize == 0 ? mBitmap.getHeight() : heightSize;

            int drawableHeight = height - mActionBarHeight - mBottomBarHeight;
            double bitmapRate = ((double) mBitmap.getHeight()) / mBitmap.getWidth();
            int bitmapWidth = width;
            // Fits the image to the full width first. For width 1080 and a 2000x1000 bitmap, the
            // rate is 0.5, giving a height of 540.
            int bitmapHeight = (int) (width * bitmapRate);

            // Too tall, so the image is fitted to the drawable height instead. For a 1000x3000
            // bitmap with width 1080 and drawableHeight 1920: the height would be 3240, so the
            // width becomes 1000*1920/3000 = 640.
            if (bitmapHeight > drawableHeight) {
                bitmapWidth = mBitmap.getWidth() * drawableHeight / mBitmap.getHeight();
                bitmapHeight = drawableHeight;
                // The minimum size wins over the height limit, so the height can end up larger
                // than drawableHeight again.
                if (bitmapWidth < mMinImageViewSize) {
                    bitmapWidth = mMinImageViewSize;
                    bitmapHeight = (int) (bitmapWidth * bitmapRate);
                }
            } else if (bitmapHeight < mMinImageViewSize) {
                bitmapHeight = mMinImageViewSize;
                bitmapWidth = mBitmap.getWidth() * bitmapHeight / mBitmap.getHeight();
            }

            mImageLayoutWidth = bitmapWidth;
            mImageLayoutHeight = bitmapHeight;

            // Layout params are changed only when both sizes are positive, which skips a zero or
            // degenerate measurement.
            if (mImageLayoutWidth > 0 && mImageLayoutHeight > 0) {
                FrameLayout.LayoutParams origparams = (FrameLayout.LayoutParams) mImageView
                        .getLayoutParams();
                origparams.width = mImageLayoutWidth;
                origparams.height = mImageLayoutHeight;
                origparams.gravity = Gravity.CENTER;
                mImageView.setLayoutParams(origparams);

                mImageView.setParentWidth(width);
                mImageView.setParentHeight(height);
            }

            // Runs after the layout params are updated, so the children are measured at the new
            // image size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The background window is the full width between the two bars.
            mBackgroundRect.left = 0;
            mBackgroundRect.top = mActionBarHeight;
            mBackgroundRect.right = width;
            mBackgroundRect.bottom = height - mBottomBarHeight;
            mCropOverlayView.setBackgroundWindowRect(mBackgroundRect);

            // Centres the image rectangle, then clamps it inward by half a corner handle so the
            // handles stay inside the view and bars. For width 1080, bitmapWidth 1080 and a corner
            // size of 40: left 0 becomes 20 and right 1080 becomes 1060.
            int halfCornerSize = mCropOverlayView.getCropCornerSize() / 2;
            //left = center - bitmapWidth / 2
            mBitmapRect.left = (width - bitmapWidth) / 2 < halfCornerSize ? halfCornerSize : (width - bitmapWidth) / 2;
            mBitmapRect.top = (height - bitmapHeight) / 2 < (mActionBarHeight + halfCornerSize) ?
                    (mActionBarHeight + halfCornerSize) : (height - bitmapHeight) / 2;
            //right = center + bitmapWidth / 2
            mBitmapRect.right = (width + bitmapWidth) / 2 > (width - halfCornerSize) ? (width - halfCornerSize) : (width + bitmapWidth) / 2;
            mBitmapRect.bottom = (height + bitmapHeight) / 2 > (height - mBottomBarHeight - halfCornerSize) ?
                    (height - mBottomBarHeight - halfCornerSize) : (height + bitmapHeight) / 2;

            mCropOverlayView.setBitmapRect(mBitmapRect);

            // Replaces whatever super.onMeasure set with the raw spec sizes, whatever the spec
            // mode.
            setMeasuredDimension(width, height);
        } else {
            //image not loaded.
            mCropOverlayView.setBitmapRect(EMPTY_RECT);
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Reused on every measure pass instead of allocating new rectangles.
     */
    final Rect mBackgroundRect = new Rect();
    final Rect mBitmapRect = new Rect();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same event goes to the image view and then to the overlay. The event is always
        // consumed, even when the view is disabled.
        super.onTouchEvent(event);
        if (isEnabled()) {
            mImageView.onTouchEvent(event);
            mCropOverlayView.onTouchEvent(event);
        }
        return true;
    }

    public int getImageResource() {
        return mImageResource;
    }

    /**
     * Resets the overlay for the new image. The null check covers calls made during init before
     * the overlay is looked up.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(mBitmap);
        if (mCropOverlayView != null) {
            mCropOverlayView.resetCropOverlayView();
        }
    }

    /**
     * A null bitmap is ignored. Orientations other than the three rotations, including NORMAL,
     * leave rotation at -1, so the bitmap is shown unrotated.
     */
    public void setImageBitmap(Bitmap bitmap, ExifInterface exif) {
        if (bitmap != null) {
            if (exif == null) {
                setImageBitmap(bitmap);
            } else {
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                int rotation = -1;

                switch (orientation) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        // 0
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        // 90
                        rotation = ROTATE_90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        // 180
                        rotation = ROTATE_180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        // 270
                        rotation = ROTATE_270;
                        break;
                }

                if (rotation == -1) {
                    setImageBitmap(bitmap);
                } else {
                    // rotate may recycle the bitmap passed in, so only its result is used from
                    // here on.
                    Bitmap tempBitmap = rotate(bitmap, rotation);
                    setImageBitmap(tempBitmap);
                }
            }
        }
    }

    public void setImageResource(int resId) {
        // Resource id 0 is skipped, so the default mImageResource loads nothing in init.
        if (resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    resId);
            setImageBitmap(bitmap);
        }
    }

    /**
     * The crop edges are in this view's coordinates. ceil and floor move them inward to whole
     * pixels, and subtracting the image view's left and top maps them into snapshot coordinates.
     * For LEFT at 100.4 and an image view left of 20, the snapshot x is 101 - 20 = 81.
     */
    public Bitmap getCroppedImage() {
        Bitmap bitmap = mImageView.createSnapShot();
        Point point = new Point(mImageView.getLeft(), mImageView.getTop());

        Rect rect = new Rect();
        rect.left = (int) Math.ceil(Edge.LEFT.getCoordinate());
        rect.top = (int) Math.ceil(Edge.TOP.getCoordinate());
        rect.right = (int) Math.floor(Edge.RIGHT.getCoordinate());
        rect.bottom = (int) Math.floor(Edge.BOTTOM.getCoordinate());

        Rect snapshotRect = new Rect();

        snapshotRect.left = rect.left - point.x;
        snapshotRect.right = rect.right - point.x;
        snapshotRect.top = rect.top - point.y;
        snapshotRect.bottom = rect.bottom - point.y;

        // Only left and top are clamped. Width and height come from the unshifted edges and are
        // capped at the snapshot's size.
        snapshotRect.left = (snapshotRect.left < 0) ? 0 : snapshotRect.left;
        snapshotRect.top = (snapshotRect.top < 0) ? 0 : snapshotRect.top;

        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        width = width > bitmap.getWidth() ? bitmap.getWidth() : width;
        height = height > bitmap.getHeight() ? bitmap.getHeight() : height;

        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, snapshotRect.left, snapshotRect.top, width, height);
        // createBitmap may return the source itself when the region covers all of it. The snapshot
        // is recycled only when a new bitmap was made.
        if (bitmap != croppedBitmap) {
            //回收原图
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        return croppedBitmap;
    }

    /**
     * Forwarded straight to the overlay. mFixAspectRatio is not updated.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
    }

    public void setGuidelines(int guidelines) {
        mCropOverlayView.setGuidelines(guidelines);
    }

    /**
     * Stored here and forwarded to the overlay one axis at a time.
     */
    public void setAspectRatio(int aspectX, int aspectY) {
        mAspectRatioX = aspectX;
        mCropOverlayView.setAspectRatioX(mAspectRatioX);
        mAspectRatioY = aspectY;
        mCropOverlayView.setAspectRatioY(mAspectRatioY);
    }

    public void rotateBitmap(int degrees) {
        // The previous mBitmap is recycled inside rotate when a new one is made. The rotation is
        // counted only when rotate made one.
        Bitmap original = mBitmap;
        mBitmap = rotate(mBitmap, degrees);

        setImageBitmap(mBitmap);
        if (mBitmap != original) {
            mDegreesRotated += degrees;
        }
        // For example, 270 followed by 180 gives 450, which is stored as 90.
        mDegreesRotated = mDegreesRotated % DEGREE_360;
    }

    /**
     * Rotates the image view itself. The bitmap and mDegreesRotated are left unchanged.
     */
    public void rotateImageView() {
        if (isEnabled() && mImageView != null && mImageView.isEnabled())
            mImageView.rotate();
    }

    public void setDrawCornerFlag(boolean flag) {
        mCropOverlayView.setDrawCornerFlag(flag);
    }

    @Override
    public void onCropWindowChanged(Rect rect) {
        // The overlay's crop window is passed on so the image view can respond to it.
        mImageView.setCropWindowRect(rect);
    }

    @Override
    public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
        Rect bitmapRect = new Rect(left, top, right, bottom);
        int halfCornerSize = mCropOverlayView.getCropCornerSize() / 2;
        bitmapRect.left = left < halfCornerSize ? halfCornerSize : left;
        bitmapRect.right = right > (getWidth() - halfCornerSize) ? (getWidth() - halfCornerSize) : right;
        bitmapRect.top = top < (mActionBarHeight + halfCornerSize) ? (mActionBarHeight + halfCornerSize) : top;
        bitmapRect.bottom = bottom > (getHeight() - mBottomBarHeight - halfCornerSize) ?
                (getHeight() - mBottomBarHeight - halfCornerSize) : bottom;
        mCropOverlayView.setBitmapRect(bitmapRect, false);
    }

    /**
     * The image view is set up before setImageResource runs and the overlay is looked up after it,
     * which is why setImageBitmap checks the overlay for null.
     */
    private void init(Context context) {
        mActionBarHeight = 0;
        mBottomBarHeight = 0;
        mMinImageViewSize = getContext().getResources().getDimensionPixelSize(R.dimen.edit_image_crop_window_min_size);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                R.layout.lib_edit_image_crop_view, this, true);

        mImageView = (DragImageView) view.findViewById(R.id.edit_image_drag_view);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnDragViewLayoutChangedListener(this);
        // Both values are still zero at this point.
        mImageView.setBarHeight(mActionBarHeight, mBottomBarHeight);

        setImageResource(mImageResource);

        mCropOverlayView = (CropOverlayView) view
                .findViewById(R.id.edit_image_crop_overlay_view);
        mCropOverlayView.setInitialAttributeValues(mGuidelines,
                mFixAspectRatio, mAspectRatioX, mAspectRatioY);
        mCropOverlayView.setOnCropWindowChangedListener(this);
    }

    /**
     * Picks a size from a measure mode: EXACTLY uses the parent size, AT_MOST uses the smaller of
     * the two, and otherwise the desired size is used. For AT_MOST with size 500 and desired 800,
     * the result is 500.
     */
    private static int getOnMeasureSpec(int mode, int size, int desiredSize) {
        int spec;
        if (mode == MeasureSpec.EXACTLY) {
            // Use parent size
            spec = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            // Use smallest of desired size and parent size
            spec = Math.min(desiredSize, size);
        } else {
            // We are in UNSPECIFIED mode so desired size is fine to use
            spec = desiredSize;
        }
        return spec;
    }

    /**
     * Rotates about the bitmap centre with filtering. The input comes back unchanged when degrees
     * is 0, b is null, or memory runs out. When a new bitmap is made, the input is recycled, so
     * callers must use only the returned one.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2,
                    (float) b.getHeight() / 2);
            try {
                Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
                        b.getHeight(), m, true);
                //rotate后b是一个新的bitmap，所以b需要回收
                if (b != rotated) {
                    b.recycle();
                    b = rotated;
                }
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
                ex.printStackTrace();
            }
        }
        return b;
    }

}
