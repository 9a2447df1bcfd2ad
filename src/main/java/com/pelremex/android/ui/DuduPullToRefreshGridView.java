/*
 * Pull-to-refresh container whose scrolling child is a GridViewWithDivider, which the base class
 * obtains by calling onCreateRefreshableView.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lee.android.ui.GridViewWithDivider;
import com.lee.android.ui.pullrefresh.AbsPullToRefreshGridView;

public class DuduPullToRefreshGridView extends AbsPullToRefreshGridView<GridViewWithDivider> {

    public DuduPullToRefreshGridView(Context context) {
        super(context);
    }

    public DuduPullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuduPullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public GridViewWithDivider onCreateRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithDivider gridViewWithDivider = new GridViewWithDivider(context);
        // Wrap-content mode is switched off on the grid before it is returned.
        gridViewWithDivider.setWrapContentEnabled(false);
        return gridViewWithDivider;
    }
}
