/*
 * Keeps two selected positions: mNextSelectedPosition, which getSelectedItemPosition reports, and
 * mSelectedPosition, the one laid out, both set by a subclass through the protected setters. After
 * laying out, the subclass calls checkSelectionChanged, which compares the laid-out position with
 * the last one reported and posts the notifier. When the notifier runs it reads the current
 * position and adapter, so it reports the state at that moment, not at the change.
 */
package com.lee.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由Adapter提供子View、带有选中项的ViewGroup（仿android.widget.AdapterView）。
 * <p>
 * 选中项变化后，监听器在下一次消息循环中被回调，不在layout过程中直接回调。
 *
 * @param <T> Adapter类型
 */
public abstract class AdapterView<T extends Adapter> extends ViewGroup {

    /** 无效位置 */
    public static final int INVALID_POSITION = -1;

    /**
     * 选中项变化的监听器
     */
    public interface OnItemSelectedListener {

        /**
         * 选中了新的条目
         *
         * @param parent 选中发生的AdapterView
         * @param view 选中的子View
         * @param position 选中位置
         * @param id 选中条目的id
         */
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        /**
         * 没有条目被选中，例如数据被清空
         *
         * @param parent AdapterView
         */
        void onNothingSelected(AdapterView<?> parent);
    }

    /** 第一个子View对应的Adapter位置 */
    protected int mFirstPosition = 0;

    /** 条目个数 */
    protected int mItemCount;

    /** 当前已布局的选中位置 */
    protected int mSelectedPosition = INVALID_POSITION;

    /** 下一次布局要选中的位置，对外返回的选中位置 */
    protected int mNextSelectedPosition = INVALID_POSITION;

    /** 上一次通知过监听器的位置 */
    private int mOldSelectedPosition = INVALID_POSITION;

    /** 选中监听器 */
    private OnItemSelectedListener mOnItemSelectedListener;

    /** 回调监听器的Runnable */
    private final Runnable mSelectionNotifier = new Runnable() {
        @Override
        public void run() {
            fireOnSelected();
        }
    };

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @return 当前的Adapter
     */
    public abstract T getAdapter();

    /**
     * @return 选中的子View，没有时为null
     */
    public abstract View getSelectedView();

    /**
     * @param listener 选中项变化的监听器
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * @return 选中位置，没有选中时为{@link #INVALID_POSITION}
     */
    public int getSelectedItemPosition() {
        // Returns the requested position, which may be set before the layout that shows it.
        return mNextSelectedPosition;
    }

    /**
     * @return 选中位置上Adapter的数据，没有时为null
     */
    public Object getSelectedItem() {
        T adapter = getAdapter();
        int selection = getSelectedItemPosition();
        if (adapter != null && adapter.getCount() > 0 && selection >= 0) {
            return adapter.getItem(selection);
        }
        return null;
    }

    protected void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    protected void setSelectedPositionInt(int position) {
        mSelectedPosition = position;
    }

    /**
     * 已布局的选中位置与上次通知的不同时，通知监听器。
     */
    protected void checkSelectionChanged() {
        if (mSelectedPosition != mOldSelectedPosition) {
            // Updated before notifying, so a second check with the same position posts nothing;
            // with no listener the change still counts as reported.
            mOldSelectedPosition = mSelectedPosition;
            selectionChanged();
        }
    }

    /**
     * 在下一次消息循环中回调监听器，子类可以推迟这次通知。
     */
    protected void selectionChanged() {
        if (mOnItemSelectedListener != null) {
            // Dropping a pending notifier first keeps at most one queued, so several changes
            // before it runs give one callback.
            removeCallbacks(mSelectionNotifier);
            post(mSelectionNotifier);
        }
    }

    private void fireOnSelected() {
        // Checked again here because the listener may be cleared after the notifier was posted.
        if (mOnItemSelectedListener == null) {
            return;
        }
        int selection = getSelectedItemPosition();
        T adapter = getAdapter();
        // An out-of-range position, such as INVALID_POSITION or 3 when the data shrank to 3 items,
        // reports nothing selected.
        if (selection >= 0 && adapter != null && selection < adapter.getCount()) {
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), selection,
                    adapter.getItemId(selection));
        } else {
            mOnItemSelectedListener.onNothingSelected(this);
        }
    }
}
