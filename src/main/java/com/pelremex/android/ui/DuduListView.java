package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 应用中列表页使用的ListView
 */
public class DuduListView extends ListView {

	public DuduListView(Context context) {
		super(context);
		init();
	}

	public DuduListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DuduListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// No dark fill while scrolling over the light window background.
		setCacheColorHint(Color.TRANSPARENT);
		setFadingEdgeLength(0);
	}
}
