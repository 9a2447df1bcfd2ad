/*
 * setAdapter, setSpace and every data change rebuild the children through refreshChildren, which
 * asks the adapter for each position in turn, passing the child already at that index as the view
 * to reuse. Spacing is kept as a leading margin on each child but the first, and children past the
 * adapter's count are removed.
 */
package com.lee.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由Adapter提供子View的LinearLayout，不滚动：Adapter有多少条目就排多少个子View，
 * 条目之间隔开{@link #setSpace(int)}的距离。数据变化时按位置复用已有的子View。
 */
public class AdapterLinearLayout extends LinearLayout {

    /** 数据 */
    private Adapter mAdapter;
    /** 条目间距（像素） */
    private int mSpace;

    /** 数据变化时重新排子View */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshChildren();
        }

        @Override
        public void onInvalidated() {
            refreshChildren();
        }
    };

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param adapter 提供条目的Adapter
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Runs with a null adapter too: the count is then 0 and every child is removed.
        refreshChildren();
    }

    /**
     * @param space 条目之间的距离（像素），按当前方向加在第二个及以后的条目前
     */
    public void setSpace(int space) {
        mSpace = space;
        refreshChildren();
    }

    private void refreshChildren() {
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            // getChildAt is null past the last child, so getView then has to make a new view.
            View child = mAdapter.getView(i, old, this);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            // Params of another type keep only width and height; with none the child gets
            // MATCH_PARENT by WRAP_CONTENT.
            LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p
                    : new LayoutParams(p != null ? p.width : LayoutParams.MATCH_PARENT,
                            p != null ? p.height : LayoutParams.WRAP_CONTENT);
            // With a space of 8 in a vertical layout, three children get top margins 0, 8 and 8.
            int space = i > 0 ? mSpace : 0;
            if (getOrientation() == VERTICAL) {
                lp.topMargin = space;
            } else {
                lp.leftMargin = space;
            }
            if (child != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(child, i, lp);
            } else {
                child.setLayoutParams(lp);
            }
        }
        // For example 5 children and a count of 3 remove the two at indexes 3 and 4.
        if (getChildCount() > count) {
            removeViews(count, getChildCount() - count);
        }
    }

    /**
     * AdapterLinearLayout子View的布局参数
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(int w, int h) {
            super(w, h);
        }
    }
}
