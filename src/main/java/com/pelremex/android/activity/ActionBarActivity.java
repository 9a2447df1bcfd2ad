/*
 * Base activity that gives subclasses a shared window background, action bar look and tinted
 * status bar, plus a lazily created empty-state view and a login check. The action bar and status
 * bar setup runs in setContentView(View). The empty view is built on its first show and reused
 * after that.
 */
package com.pelremex.android.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.pelremex.android.R;
import com.pelremex.android.ui.EmptyView;
import com.pelremex.android.utils.DuduAccountManager;
import com.lee.android.app.ActionBar;
import com.lee.android.app.ActionBarBaseActivity;
import com.lee.android.app.SystemBarTintManager;

public class ActionBarActivity extends ActionBarBaseActivity {

    private EmptyView mEmptyView;
    /**
     * Read only when the empty view is first created. setEmptyViewInterceptEvent must therefore be
     * called before the first showEmptyView to take effect; when true, the view is clickable and
     * consumes touches itself.
     */
    private boolean mEmptyViewInterceptEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setWindowBackgroundColor(Color.parseColor("#f4f4f4"));
    }

	@Override
	public void setContentView(View view) {
		super.setContentView(view);

		setActionBarBackgroundColor(MainActivity.ACTION_BAR_COLOR);
		ActionBar actionBar = getBdActionBar();
		if(actionBar != null) {
			actionBar.setLeftZoneImageSrc(R.drawable.toptab_back_white);
			actionBar.setLeftTitle(null);
			actionBar.setBackImageViewShow(true);
		}

		// Runs after the action bar setup; subclasses can override onSetStatusBarColor to change
		// or skip the tint.
		onSetStatusBarColor();
	}

	public void onSetStatusBarColor() {
		setStatusBarTintEnabled(true);
		setStatusBarTintColor(MainActivity.STATUS_BAR_COLOR);
	}
	
	@Override
	public SystemBarTintManager getSystemBarTintManager() {
		return super.getSystemBarTintManager();
	}


    public void showEmptyView() {
        createEmptyViewIfNeed();
        mEmptyView.show();
    }

    public void showEmptyView(String text) {
        createEmptyViewIfNeed();
        mEmptyView.setText(text);
        mEmptyView.show();
    }

    /**
     * Because the view is reused, the no-argument overload keeps whatever text and image state the
     * last call set.
     */
    public void showEmptyView(String text, boolean showImage) {
        createEmptyViewIfNeed();
        mEmptyView.setText(text);
        mEmptyView.showImage(showImage);
        mEmptyView.show();
    }

    /**
     * Does nothing when no empty view has been shown yet.
     */
    public void hideEmptyView() {
        if(mEmptyView != null) {
            mEmptyView.dismiss();
        }
    }

    protected EmptyView createEmptyViewIfNeed() {
        if(mEmptyView == null) {
            mEmptyView = new EmptyView(this);
            mEmptyView.setClickable(mEmptyViewInterceptEvent);
            addExtraView(mEmptyView);
        }
        return mEmptyView;
    }

    /**
     * 登录处理
     *
     * @return true 未登录，已弹出登录框进行登录；false 处于登录状态
     */
    protected boolean handleLogin() {
        DuduAccountManager accountManager = DuduAccountManager.getInstance();
        boolean needLogin = false;
        // A true result only means login was started here; the method does not wait for its
        // outcome.
        if(!accountManager.isLogin()) {
            needLogin = true;
            accountManager.login(this);
        }
        return needLogin;
    }

    protected void setEmptyViewInterceptEvent(boolean emptyViewInterceptEvent) {
        mEmptyViewInterceptEvent = emptyViewInterceptEvent;
    }
}
