/*
 * Base for the home tab states. When the view is created it sets up the shared action bar with the
 * left zone hidden, the subclass title and the white title template. It then applies the main
 * activity's action bar colour and, when a tint manager exists, the status bar colour.
 */
package com.pelremex.android.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelremex.android.activity.MainActivity;
import com.lee.android.app.ActionBar;
import com.lee.android.app.ActionBarBaseState;

public abstract class AbsBaseTabState extends ActionBarBaseState {

	@Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
	    final View view = super.createView(container, savedInstanceState);
	    ActionBar actionBar = getBdActionBar();
	    if (actionBar != null) {
	    	actionBar.setLeftZoneVisible(false);
	    	actionBar.setTitle(getTitle());
	    	actionBar.setTemplate(ActionBar.ActionBarTemplate.WHITE_TITLE_TEMPLATE);
	    }
	    setActionBarBackgroundColor(MainActivity.ACTION_BAR_COLOR);
        if(getSystemBarTintManager() != null) {
            setStatusBarTintEnabled(true);
            setStatusBarTintColor(MainActivity.STATUS_BAR_COLOR);
        }
        return view;
    }

    public abstract String getTitle();
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    /**
     * Left empty so that a tab cannot finish itself.
     */
    @Override
    public void finish() {
    }
}
