/*
 * Lays out adapter items as a vertical strip with the selected item centered, and creates child
 * views only for items that fit between the top and bottom padding. layout() rebuilds every child
 * from mNextSelectedPosition plus mSelectedCenterOffset. Drags from GestureListener and animation
 * frames from FlingRunnable both pass through trackMotionScroll, which shifts the children, drops
 * those past an edge, fills the other side and reselects the child over the center line. When a
 * fling or drag ends, scrollIntoSlots starts a timed scroll that puts the selected child exactly
 * on center, and onFinishedMovement then clears the offset and calls checkSelectionChanged.
 * mFirstPosition is the adapter position of child 0 and must be updated whenever children are
 * added or removed at the top.
 */
package com.lee.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import com.lee.android.R;

/**
 * 竖直方向的Gallery（仿android.widget.Gallery）：子View自上而下排列，选中项停在中间。
 * 可以拖动和快速滑动，停下后滚到离中间最近的条目上；点击某个条目则滚到该条目。
 * 只有可见范围内的条目才有子View。选中项的变化在滚动停止后才通知监听器。
 * <p>
 * 布局属性见R.styleable.Gallery：gravity（子View的水平位置）、animationDuration（滚到条目的时长）、
 * spacing（条目间距）、unselectedAlpha（未选中条目的透明度）。
 */
public class Gallery extends AdapterView<SpinnerAdapter> {

    /** 滚到条目的默认时长（毫秒） */
    private static final int DEFAULT_ANIMATION_DURATION = 400;

    /** 数据 */
    private SpinnerAdapter mAdapter;
    /** 数据变化的观察者 */
    private DataSetObserver mDataSetObserver;

    /** 子View的水平位置 */
    private final int mGravity;
    /** 滚到条目的时长 */
    private final int mAnimationDuration;
    /** 条目之间的间距 */
    private final int mSpacing;
    /** 未选中条目的透明度 */
    private final float mUnselectedAlpha;

    /** 最近一次测量的宽度规格，子View按它测量 */
    private int mWidthMeasureSpec;
    /** 最近一次测量的高度规格 */
    private int mHeightMeasureSpec;

    /** 选中的子View */
    private View mSelectedChild;
    /** 滚动中选中项中心偏离Gallery中心的距离，重新布局时保留 */
    private int mSelectedCenterOffset;
    /** 按下时所在的条目位置 */
    private int mDownTouchPosition = INVALID_POSITION;

    /** 手势识别 */
    private final GestureDetector mGestureDetector;
    /** 滑动和滚到条目 */
    private final FlingRunnable mFlingRunnable;

    public Gallery(Context context) {
        this(context, null);
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read only here, and the fields they fill are final, so gravity,
        // duration, spacing and alpha cannot change after construction.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Gallery);
        mGravity = a.getInt(R.styleable.Gallery_gravity, Gravity.CENTER_HORIZONTAL);
        mAnimationDuration = a.getInt(R.styleable.Gallery_animationDuration,
                DEFAULT_ANIMATION_DURATION);
        mSpacing = a.getDimensionPixelOffset(R.styleable.Gallery_spacing, 0);
        mUnselectedAlpha = a.getFloat(R.styleable.Gallery_unselectedAlpha, 1.0f);
        a.recycle();
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // With long press disabled, GestureDetector keeps reporting scrolls and taps even after a
        // finger is held still.
        mGestureDetector.setIsLongpressEnabled(false);
        mFlingRunnable = new FlingRunnable();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 换Adapter后选中第一个条目（没有条目时不选中）。
     */
    public void setAdapter(SpinnerAdapter adapter) {
        // One observer object is reused across adapters, and it is unregistered from the old
        // adapter first so that adapter's changes no longer reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            if (mDataSetObserver == null) {
                mDataSetObserver = new AdapterDataSetObserver();
            }
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // The cached count is refreshed by AdapterDataSetObserver; clampPosition and both fill
        // loops rely on it matching the adapter.
        mItemCount = mAdapter != null ? mAdapter.getCount() : 0;
        // An empty adapter gives INVALID_POSITION, so layout adds no children.
        setNextSelectedPositionInt(mItemCount > 0 ? 0 : INVALID_POSITION);
        mSelectedCenterOffset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return mSelectedChild;
    }

    /**
     * 在下一次布局时选中position，不滚动。
     */
    public void setSelection(int position) {
        // Only the pending position is set here; clamping and creating the children happen in
        // layout() during the requested pass, and the zero offset puts the item exactly on center.
        setNextSelectedPositionInt(position);
        mSelectedCenterOffset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * @param position 要选中的位置
     * @param animate 为true且该条目可见时滚动过去，否则立即布局到该条目
     */
    public void setSelection(int position, boolean animate) {
        // An item counts as visible when it has a child. Example: with mFirstPosition 5 and 4
        // children, positions 5 to 8 animate and position 9 jumps.
        if (animate && position >= mFirstPosition && position < mFirstPosition + getChildCount()) {
            scrollToChild(position - mFirstPosition);
        } else {
            setNextSelectedPositionInt(position);
            mSelectedCenterOffset = 0;
            // layout() runs at once instead of waiting for requestLayout, so it uses the current
            // size and the measure specs stored by the last onMeasure.
            layout();
        }
    }

    @Override
    protected void setSelectedPositionInt(int position) {
        super.setSelectedPositionInt(position);
        // Gives null when the position has no child. Exactly that child is marked selected at full
        // alpha and all others get mUnselectedAlpha, so this must run after new children are
        // added, because makeAndAddView gives them the unselected look.
        mSelectedChild = getChildAt(position - mFirstPosition);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            boolean selected = child == mSelectedChild;
            child.setSelected(selected);
            child.setAlpha(selected ? 1.0f : mUnselectedAlpha);
        }
    }

    /**
     * 把位置限制在条目范围内，没有条目时为{@link #INVALID_POSITION}。
     */
    private int clampPosition(int position) {
        if (mItemCount == 0) {
            return INVALID_POSITION;
        }
        // Example with 10 items: -3 becomes 0 and 12 becomes 9.
        return Math.max(0, Math.min(position, mItemCount - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 与Spinner一样，以选中条目的大小作为自己想要的大小
        int preferredWidth = 0;
        int preferredHeight = 0;
        // A view for the clamped pending position is measured with the parent's specs. It is never
        // added as a child, so layout later asks the adapter for a fresh one.
        int position = clampPosition(mNextSelectedPosition);
        if (position != INVALID_POSITION) {
            View view = mAdapter.getView(position, null, this);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(generateDefaultLayoutParams());
            }
            measureChild(view, widthMeasureSpec, heightMeasureSpec);
            preferredWidth = view.getMeasuredWidth();
            preferredHeight = view.getMeasuredHeight();
        }
        preferredWidth = Math.max(preferredWidth + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        preferredHeight = Math.max(preferredHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec),
                resolveSize(preferredHeight, heightMeasureSpec));
        // Stored so that makeAndAddView can measure children against the same specs later, outside
        // onMeasure.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layout();
    }

    /**
     * 重新取子View：选中条目放在中间（加上滚动中的偏移），再向下、向上填满。
     */
    private void layout() {
        // Clamped first because the adapter may have shrunk since the pending position was set.
        int position = clampPosition(mNextSelectedPosition);
        // Every child is discarded and recreated from the adapter with no convertView.
        removeAllViewsInLayout();
        setNextSelectedPositionInt(position);
        // Child 0 is the selected item until fillToGalleryTop lowers mFirstPosition; with no items
        // this is 0.
        mFirstPosition = Math.max(position, 0);
        if (position == INVALID_POSITION) {
            mSelectedCenterOffset = 0;
        } else {
            // The view is placed with its top at 0 and then shifted. Example: center 200, height
            // 60 and offset -15 give a top of 200 - 30 - 15 = 155.
            View sel = makeAndAddView(position, 0, true);
            sel.offsetTopAndBottom(getCenterOfGallery() - sel.getHeight() / 2
                    + mSelectedCenterOffset);
            // Fills downward from the last child, then upward from the first, until the padded
            // edges or the ends of the data are reached.
            fillToGalleryBottom();
            fillToGalleryTop();
        }
        // Runs after filling so that every child gets the correct selected state and alpha.
        setSelectedPositionInt(position);
        checkSelectionChanged();
        invalidate();
    }

    /**
     * 取得条目的子View，测量后放在y处（fromTop为true时y是上边，否则是下边）。
     */
    private View makeAndAddView(int position, int y, boolean fromTop) {
        View child = mAdapter.getView(position, null, this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // Index -1 appends at the bottom and index 0 inserts above the existing children, so
        // callers that fill upward must then lower mFirstPosition. Passing true adds the view
        // without requesting another layout from inside layout.
        addViewInLayout(child, fromTop ? -1 : 0, lp, true);
        child.setSelected(false);
        child.setAlpha(mUnselectedAlpha);

        // Read again because addViewInLayout replaces params that fail checkLayoutParams with ones
        // built by generateLayoutParams.
        lp = child.getLayoutParams();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        // Children are measured against the Gallery's last specs minus padding, so a MATCH_PARENT
        // width follows the Gallery's width.
        int widthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec,
                paddingLeft + paddingRight, lp.width);
        int heightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);
        child.measure(widthSpec, heightSpec);

        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left;
        // Example: width 300, padding 10 on each side and a child 100 wide. The default case gives
        // 10 + (280 - 100) / 2 = 100, and RIGHT gives 300 - 10 - 100 = 190.
        switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                left = paddingLeft;
                break;
            case Gravity.RIGHT:
                left = getWidth() - paddingRight - width;
                break;
            default:
                left = paddingLeft + (getWidth() - paddingLeft - paddingRight - width) / 2;
                break;
        }
        // Upward fills pass their bottom edge, so the top is derived from the measured height.
        int top = fromTop ? y : y - height;
        child.layout(left, top, left + width, top + height);
        return child;
    }

    /** 从最后一个子View往下补满 */
    private void fillToGalleryBottom() {
        int galleryBottom = getHeight() - getPaddingBottom();
        int numChildren = getChildCount();
        View last = getChildAt(numChildren - 1);
        // This is the position after the last child, since the children cover consecutive
        // positions starting at mFirstPosition.
        int curPosition = mFirstPosition + numChildren;
        int curTopEdge = last != null ? last.getBottom() + mSpacing : getPaddingTop();
        // Stops once the next top edge reaches the bottom padding edge or the items run out, so a
        // last child that is only partly visible is still added.
        while (curTopEdge < galleryBottom && curPosition < mItemCount) {
            View child = makeAndAddView(curPosition, curTopEdge, true);
            curTopEdge = child.getBottom() + mSpacing;
            curPosition++;
        }
    }

    /** 从第一个子View往上补满 */
    private void fillToGalleryTop() {
        int galleryTop = getPaddingTop();
        View first = getChildAt(0);
        int curPosition = mFirstPosition - 1;
        // With no children, filling starts at the bottom padding edge.
        int curBottomEdge = first != null ? first.getTop() - mSpacing
                : getHeight() - getPaddingBottom();
        while (curBottomEdge > galleryTop && curPosition >= 0) {
            View child = makeAndAddView(curPosition, curBottomEdge, false);
            // Each item inserted at index 0 becomes the new first position.
            mFirstPosition = curPosition;
            curBottomEdge = child.getTop() - mSpacing;
            curPosition--;
        }
    }

    /**
     * 所有子View上下移动deltaY（正数向下），不越过首尾条目停在中间的位置；
     * 移出可见范围的子View被移走，另一端补上新的，并选中中间的条目。
     */
    private void trackMotionScroll(int deltaY) {
        if (getChildCount() == 0) {
            return;
        }
        // A negative delta moves the content up, which reveals later items at the bottom.
        boolean toTop = deltaY < 0;
        int limitedDeltaY = getLimitedMotionScrollAmount(toTop, deltaY);
        // The amount differs only when an end item reaches the center. In that case the fling is
        // stopped without snapping and the movement is finished here.
        if (limitedDeltaY != deltaY) {
            // 到头了
            mFlingRunnable.endFling(false);
            onFinishedMovement();
        }
        offsetChildrenTopAndBottom(limitedDeltaY);
        // Only the edge the content moved toward is trimmed, and only the opposite side is filled.
        detachOffScreenChildren(toTop);
        if (toTop) {
            fillToGalleryBottom();
        } else {
            fillToGalleryTop();
        }
        setSelectionToCenterChild();
        // Kept so that a relayout during a scroll puts the selected child back at the same
        // distance from center instead of snapping it there.
        mSelectedCenterOffset = mSelectedChild != null
                ? getCenterOfView(mSelectedChild) - getCenterOfGallery() : 0;
        invalidate();
    }

    /**
     * 首（向下）或尾（向上）条目的中心最多移到Gallery的中心。
     */
    private int getLimitedMotionScrollAmount(boolean toTop, int deltaY) {
        // Moving up, the last item sets the limit; moving down, the first item does. If that item
        // has no child, it is off screen and the full delta is allowed.
        int extremeItemPosition = toTop ? mItemCount - 1 : 0;
        View extremeChild = getChildAt(extremeItemPosition - mFirstPosition);
        if (extremeChild == null) {
            return deltaY;
        }
        int extremeChildCenter = getCenterOfView(extremeChild);
        int galleryCenter = getCenterOfGallery();
        if (toTop ? extremeChildCenter <= galleryCenter : extremeChildCenter >= galleryCenter) {
            return 0;
        }
        // Example moving up: center 200, last item center 230, delta -50. The difference is -30
        // and max(-30, -50) is -30, so the last item stops exactly on center.
        int centerDifference = galleryCenter - extremeChildCenter;
        return toTop ? Math.max(centerDifference, deltaY) : Math.min(centerDifference, deltaY);
    }

    /** 移走已经完全移出上边（toTop）或下边的子View */
    private void detachOffScreenChildren(boolean toTop) {
        int numChildren = getChildCount();
        int start = 0;
        int count = 0;
        if (toTop) {
            int galleryTop = getPaddingTop();
            for (int i = 0; i < numChildren; i++) {
                // Counts leading children whose bottom is above the top padding edge, stopping at
                // the first one that still reaches it.
                if (getChildAt(i).getBottom() >= galleryTop) {
                    break;
                }
                count++;
            }
        } else {
            int galleryBottom = getHeight() - getPaddingBottom();
            // Scans from the end, so start finishes at the lowest index removed and the removed
            // range is the tail.
            for (int i = numChildren - 1; i >= 0; i--) {
                if (getChildAt(i).getTop() <= galleryBottom) {
                    break;
                }
                start = i;
                count++;
            }
        }
        removeViewsInLayout(start, count);
        if (toTop) {
            // Only removals at the top change which adapter position child 0 holds.
            mFirstPosition += count;
        }
    }

    /** 选中跨过Gallery中心线（或离它最近）的子View */
    private void setSelectionToCenterChild() {
        if (mSelectedChild == null) {
            return;
        }
        int galleryCenter = getCenterOfGallery();
        // The current child is kept while it still spans the center. The getParent check catches a
        // child that detachOffScreenChildren has just removed.
        if (mSelectedChild.getParent() == this && mSelectedChild.getTop() <= galleryCenter
                && mSelectedChild.getBottom() >= galleryCenter) {
            return;
        }
        int closestEdgeDistance = Integer.MAX_VALUE;
        int newSelectedChildIndex = 0;
        // The first child found spanning the center wins; otherwise the child whose nearer edge is
        // closest wins. Example with center 200: a child at 120–190 (distance 10) beats one at
        // 215–280 (distance 15).
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getTop() <= galleryCenter && child.getBottom() >= galleryCenter) {
                newSelectedChildIndex = i;
                break;
            }
            int childClosestEdgeDistance = Math.min(Math.abs(child.getTop() - galleryCenter),
                    Math.abs(child.getBottom() - galleryCenter));
            if (childClosestEdgeDistance < closestEdgeDistance) {
                closestEdgeDistance = childClosestEdgeDistance;
                newSelectedChildIndex = i;
            }
        }
        int newPos = mFirstPosition + newSelectedChildIndex;
        // Both the selected and the pending position are moved, so a relayout keeps the new item.
        if (newPos != mSelectedPosition) {
            setSelectedPositionInt(newPos);
            setNextSelectedPositionInt(newPos);
        }
    }

    /** 把选中条目滚到正中，已在正中则结束这次移动 */
    private void scrollIntoSlots() {
        if (getChildCount() == 0 || mSelectedChild == null) {
            return;
        }
        // A positive amount means the child sits above center and must move down.
        int scrollAmount = getCenterOfGallery() - getCenterOfView(mSelectedChild);
        if (scrollAmount != 0) {
            mFlingRunnable.startUsingDistance(scrollAmount);
        } else {
            // The child is already centered, so no animation runs and the movement ends now.
            onFinishedMovement();
        }
    }

    /** 移动结束：选中项有变化时通知监听器 */
    private void onFinishedMovement() {
        mSelectedCenterOffset = 0;
        checkSelectionChanged();
        invalidate();
    }

    /** 把第childIndex个子View滚到正中 */
    private boolean scrollToChild(int childIndex) {
        // getChildAt gives null for an index outside the current children, so a request for a
        // position without a child returns false.
        View child = getChildAt(childIndex);
        if (child != null) {
            mFlingRunnable.startUsingDistance(getCenterOfGallery() - getCenterOfView(child));
            return true;
        }
        return false;
    }

    /**
     * @return Gallery内容区域中心线的y
     */
    protected int getCenterOfGallery() {
        // Example: height 400, top padding 20 and bottom padding 40 give (400 - 60) / 2 + 20 =
        // 190.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop();
    }

    private static int getCenterOfView(View view) {
        return view.getTop() + view.getHeight() / 2;
    }

    /** y处的条目位置 */
    private int pointToPosition(int y) {
        // The bottom edge is exclusive, and points in the spacing gaps give INVALID_POSITION.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                return mFirstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling started in onFling is already running. On up or
        // cancel, the items snap only when no fling or timed scroll is active.
        boolean retValue = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mFlingRunnable.isFinished()) {
            scrollIntoSlots();
        }
        return retValue;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Width fills the Gallery and height wraps the item. Used for adapter views that have no
        // params, both when measuring and when adding.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Gallery子View的布局参数
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * 手势：拖动跟手，快速滑动交给FlingRunnable，点击滚到被点的条目。
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down halts any running animation without snapping, so the user takes over
            // from the current spot. The item under the finger is recorded for onSingleTapUp.
            mFlingRunnable.stop(false);
            mDownTouchPosition = pointToPosition((int) e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once a drag starts, ancestors are asked not to intercept the rest of the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceY is the last y minus the current y, so it is negated: a finger moving down
            // gives a positive delta and the items move down.
            trackMotionScroll(-(int) distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Negated so that a downward fling, which has a positive velocity, gives a negative
            // Scroller velocity; run then moves the items down.
            mFlingRunnable.startUsingVelocity((int) -velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap scrolls the touched item to center. A tap on a gap, which has no position, is
            // not consumed.
            return mDownTouchPosition >= 0 && scrollToChild(mDownTouchPosition - mFirstPosition);
        }
    }

    /**
     * 每一帧按Scroller算出的距离移动子View，直到滑动或滚动结束，然后把选中条目对正。
     */
    private class FlingRunnable implements Runnable {

        private final Scroller mScroller = new Scroller(getContext());

        /** 上一帧Scroller的y */
        private int mLastFlingY;

        boolean isFinished() {
            return mScroller.isFinished();
        }

        /** 以初速度滑动，正数时条目向上移 */
        void startUsingVelocity(int initialVelocity) {
            if (initialVelocity == 0) {
                return;
            }
            removeCallbacks(this);
            // Scroller.fling keeps y between 0 and MAX_VALUE, so a negative velocity starts from
            // MAX_VALUE to leave room for y to decrease.
            int initialY = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingY = initialY;
            mScroller.fling(0, initialY, 0, initialVelocity, 0, Integer.MAX_VALUE, 0,
                    Integer.MAX_VALUE);
            postOnAnimation(this);
        }

        /** 在mAnimationDuration内把条目移动distance（正数向下） */
        void startUsingDistance(int distance) {
            if (distance == 0) {
                return;
            }
            removeCallbacks(this);
            mLastFlingY = 0;
            // The Scroller's y goes from 0 to -distance, and run moves the children by mLastFlingY
            // - y, so they move +distance in total. Example: a distance of 40 moves the items 40
            // px down over mAnimationDuration.
            mScroller.startScroll(0, 0, 0, -distance, mAnimationDuration);
            postOnAnimation(this);
        }

        void stop(boolean scrollIntoSlots) {
            // Drops any posted frame so that run cannot move the children after the stop.
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        void endFling(boolean scrollIntoSlots) {
            mScroller.forceFinished(true);
            if (scrollIntoSlots) {
                scrollIntoSlots();
            }
        }

        @Override
        public void run() {
            // With no items there is nothing to move, so the animation ends at once.
            if (mItemCount == 0) {
                endFling(true);
                return;
            }
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // 一帧最多移动一屏
            int max = getHeight() - getPaddingTop() - getPaddingBottom() - 1;
            // The Scroller's change since the last frame, with its sign flipped to match the
            // direction convention of trackMotionScroll.
            int delta = mLastFlingY - y;
            delta = delta > 0 ? Math.min(max, delta) : Math.max(-max, delta);
            trackMotionScroll(delta);
            // trackMotionScroll may have force-finished the Scroller on reaching an end, hence the
            // extra isFinished check. Otherwise the final frame snaps the selection into place.
            if (more && !mScroller.isFinished()) {
                mLastFlingY = y;
                postOnAnimation(this);
            } else {
                endFling(true);
            }
        }
    }

    /**
     * 数据变化时保留选中位置（超出范围则取最近的），重新布局。
     */
    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Refreshes the count and clamps the pending position. Example: with 10 items and
            // position 9 selected, shrinking to 5 items moves the pending selection to 4;
            // shrinking to none gives INVALID_POSITION.
            mItemCount = mAdapter.getCount();
            setNextSelectedPositionInt(clampPosition(mNextSelectedPosition));
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }
}
