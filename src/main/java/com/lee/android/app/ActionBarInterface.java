/*
 * Declares what a screen with a title bar offers: title, subtitle, shadow and visibility setters,
 * context bar switching, background and tint controls, and the hooks called back for menus, back
 * presses and keyboard changes. ActionBarBaseState implements every method and leaves the menu,
 * context bar and keyboard hooks empty for subclasses.
 */
package com.lee.android.app;

import android.view.View;
import android.view.ViewGroup;

import com.lee.android.app.ActionBar.ActionBarTemplate;
import com.lee.android.app.ActionBarBaseActivity.ActionBarMode;
import com.lee.android.ui.menu.MenuItem;

import java.util.List;

public interface ActionBarInterface {
	
	/**
     * 设置actionBar标题
     */
    public void setActionBarTitle(String title);

    /**
     * 设置actionBar标题
     */
    public void setActionBarTitle(int resid);

    /**
     * 设置actionBar副标题
     */
    public void setActionBarSubTitle(String title);

    /**
     * 设置actionBar副标题
     */
    public void setActionBarSubTitle(int resid);

    /**
     * 设置actionBar的阴影的可见性,通常情况下与showActionBar配套使用
     */
    public void showActionBarShadow(boolean show);

    /**
     * 设置actionBar的可见性
     */
    public void showActionBar(boolean show);

    /**
     * 打开ContextActionBar
     */
    public void openContextActionBar();

    /**
     * 设置ContextActionBar打开是否需要动画
     */
    public void openContextActionBar(boolean isAnim);

    /**
     * 关闭ContextActionBar
     */
    public void closeContextActionBar();

    /**
     * 设置ContextActionBar关闭是否需要动画
     */
    public void closeContextActionBar(boolean isAnim);

    /**
     * Activity onCreate()时会调用该方法,创建contextactionBar
     */
    public View onCreateContextActionBar();

    /**
     * ContextActionBar 可见性改变时回调
     */
    public void onContextActionBarVisibleChanged(boolean isShow);
    
    /**
     * Adds a view over the content area below the title bar, detaching it from any previous
     * parent.
     */
    public void addExtraView(View view);
    
    /**
     * Returns the root layout built for the screen; it is null before the view is created.
     */
    public ViewGroup getRootContainer();

    /**
     * ActionBar返回事件处理
     */
    public void onActionBarBackPressed();

    /**
     * 当Oncreate时调用该方法注册actionBar Menu
     */
    public void onCreateOptionsMenuItems(ActionBar actionBar);

    /**
     * 当注册的actionBar Menu item被选择时回调此方法，通过menu item的IDitem.getItemId()可以相应的处理该事件
     */
    public void onOptionsMenuItemSelected(MenuItem item);

    /**
     * 在register menu的时候，如果menu的itemList发生变化，请重新调用register menu，底层会监听到并将incItems变化回调到这个函数
     */
    public void onUpdateOptionsMenuItems(List<MenuItem> items);

    /**
     * 键盘弹起或隐藏时的回调
     */
    public void onKeyboardPopup(boolean isShow);
    
    /**
     * Chooses whether content sits below the bar or under it; it must be set before the view is
     * built.
     */
    public void setActionBarMode(ActionBarMode mode);
    
    /**
     * Sets the bar's template and then its background resource.
     */
    public void setActionBarBackground(int resid, ActionBarTemplate template);
    
    public SystemBarTintManager getSystemBarTintManager();
    
    /**
     * Hands the activity's tint manager to the bar and enables status bar tinting through it.
     */
    public void setStatusBarTintEnabled(boolean enabled);
    
    public void setStatusBarTintColor(int color);

}
