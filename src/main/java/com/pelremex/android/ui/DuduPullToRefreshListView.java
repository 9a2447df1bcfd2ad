/*
 * Pull-to-refresh container whose refreshable child is a DuduListView. onCreateRefreshableView
 * builds the list from the context alone, so the attrs passed in are not applied to the list.
 */
package com.pelremex.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.lee.android.ui.pullrefresh.AbsPullToRefreshListView;

public class DuduPullToRefreshListView extends AbsPullToRefreshListView<DuduListView> {

    public DuduPullToRefreshListView(Context context) {
        super(context);
    }

    public DuduPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuduPullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public DuduListView onCreateRefreshableView(Context context, AttributeSet attrs) {
        return new DuduListView(context);
    }
}
