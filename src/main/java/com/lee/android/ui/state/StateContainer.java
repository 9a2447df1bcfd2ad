package com.lee.android.ui.state;

import android.widget.FrameLayout;

/**
 * 提供状态页面（ActivityState）的视图容器，由宿主 Activity 实现。
 */
public interface StateContainer {

	/**
	 * The layout that the views of started states are added to.
	 */
	public FrameLayout getStateContainer();
}
