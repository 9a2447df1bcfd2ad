package com.pelremex.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ListView;

/**
 * 应用中列表页使用的ListView
 */
public class DuduListView extends ListView {

	/**
	 * The only constructor, so this list is created in code rather than inflated from XML.
	 */
	public DuduListView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// No dark fill while scrolling over the light window background.
		setCacheColorHint(Color.TRANSPARENT);
		// Removes the fade over items at the top and bottom edges.
		setFadingEdgeLength(0);
	}
}
