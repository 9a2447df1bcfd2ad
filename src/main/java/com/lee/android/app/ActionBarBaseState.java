/*
 * Builds a screen state whose content sits inside a layout that holds a title bar, and wires that
 * bar to overridable hooks for back presses, menu creation, menu updates and item clicks.
 * createView inflates the root and places the subclass content according to the action bar mode.
 * It then finds the bar views, adds an optional context bar into the same container, and applies
 * colour and left-title extras from the bundle. The open and close methods swap the bar and the
 * context bar, with or without animation, while the loading-view methods lazily add a full-size
 * overlay below the bar. Mode and visibility set before createView take effect when it runs, and
 * most bar setters need createView to have run first.
 */
package com.lee.android.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lee.android.R;
import com.lee.android.app.ActionBar.ActionBarTemplate;
import com.lee.android.app.ActionBarBaseActivity.ActionBarMode;
import com.lee.android.ui.LoadingView;
import com.lee.android.ui.menu.Menu;
import com.lee.android.ui.menu.MenuItem;
import com.lee.android.ui.state.ActivityState;

import java.util.List;

public abstract class ActionBarBaseState extends ActivityState
        implements ActionBarInterface {
	
    /**
     * Stored so that a visibility chosen before createView is applied when initActionBar calls
     * showActionBar with it.
     */
    private boolean mActionBarVisible = true;
    
    /**
     * Read only in createView, so setActionBarMode must be called before the view is built; TOP
     * and any mode other than HOVER place the content below the bar.
     */
    private ActionBarMode mActionBarMode = ActionBarMode.TOP;

    /**
     * Holds the title bar and, when one is supplied, the context bar; showActionBar hides this
     * whole container.
     */
    private FrameLayout mActionBarContainer;

    private View mActionBarShadow;

    /**
     * Null unless onCreateContextActionBar returns a view; the open and close methods do nothing
     * while it is null.
     */
    private View mContextActionBar;

    private ActionBar mActionBar;

    /**
     * Created on first use by createLoadingViewIfNeed and then kept.
     */
    private LoadingView mLoadingView;
    
    /**
     * The inflated root; the loading view and any extra views are added to it.
     */
    private ViewGroup mRootContainer;

    /**
     * Bundle key for a replacement left title; an empty value keeps the default back text.
     */
    public static final String EXTRA_ACTIONBAR_LEFT_TITLE = "extra_actionbar_left_title";
    
    /**
     * Bundle key for an int colour; it wins over the string key when both are present.
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR = "extra_actionbar_color_id";

    /**
     * Bundle key for a colour string parsed with Color.parseColor; it is ignored if the int key is
     * present or the value is empty or unparsable.
     */
    public static final String EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING = "extra_actionbar_color_str";

    /**
     * Inflates the root without attaching it and asks the superclass for the content view. In
     * HOVER mode the content goes in at index 0 with no BELOW rule, so it fills the root and later
     * children such as the bar draw over it; in every other mode it goes in at index 1, laid out
     * below the title bar container. The bar must be set up before the context bar, which is added
     * into the bar container, and before the bundle data, which writes to mActionBar.
     */
    @Override
    public View createView(ViewGroup container, Bundle savedInstanceState) {
    	LayoutInflater inflater = LayoutInflater.from(getContext());
    	ViewGroup newRootView = (ViewGroup) inflater.inflate(R.layout.lib_action_bar_activity_layout, container, false);
    	mRootContainer = newRootView;
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.MATCH_PARENT);
        View view = super.createView(container, savedInstanceState);
        if (mActionBarMode == ActionBarMode.TOP) {
	        params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
	        newRootView.addView(view, 1, params);
        } else if (mActionBarMode == ActionBarMode.HOVER) {
        	newRootView.addView(view, 0, params);
        } else {
        	params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
        	newRootView.addView(view, 1, params);
        }
    	initActionBar(newRootView);
    	setRootView(newRootView);
        initContextActionBar();
        initActionBarData(savedInstanceState);
        return newRootView;
    }
    
    public ViewGroup getRootContainer() {
    	return mRootContainer;
    }

    /**
     * Looks up the shadow, container and bar in the inflated root and gives the bar its default
     * left back text, a centred title and BALCK_TITLE_TEMPLATE. It routes left-zone clicks, menu
     * item clicks and menu updates to the overridable hooks, then lets subclasses add menu items
     * and applies the stored visibility.
     */
    private void initActionBar(final View parent) {
        mActionBarShadow = parent.findViewById(R.id.title_shadow);
        mActionBarContainer = (FrameLayout) parent.findViewById(R.id.title_bar_container);
        mActionBar = (ActionBar) parent.findViewById(R.id.common_title_bar);
        mActionBar.setLeftTitleInvalidate(true);
        mActionBar.setLeftTitle(getContext().getResources().getString(R.string.action_bar_back));
        mActionBar.setTitleAlignment(ActionBar.TEXT_ALIGN_CENTER);
        mActionBar.setTemplate(ActionBarTemplate.BALCK_TITLE_TEMPLATE);
        mActionBar.setLeftZoneOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onActionBarBackPressed();
            }
        });

        mActionBar.setOnMenuItemClickListener(new MenuItem.OnItemClickListener() {

            public void onClick(MenuItem item) {
            	onOptionsMenuItemSelected(item);
            }
        });

        mActionBar.setOnMenuItemsUpdateListener(new Menu.OnMenuItemsUpdateListener() {

            public void onMenuItemUpdated(List<MenuItem> inItems) {
                onUpdateOptionsMenuItems(inItems);
            }
        });

        // 为actionBar关联menu
        onCreateOptionsMenuItems(mActionBar);

        // 设置actionBar初始化可见性
        showActionBar(mActionBarVisible);
    }
    
    /**
     * Adds the subclass's context bar over the whole bar container and starts it hidden until
     * openContextActionBar shows it; this relies on initActionBar having set mActionBarContainer.
     */
    private void initContextActionBar() {
        mContextActionBar = onCreateContextActionBar();
        if (mContextActionBar != null) {
        	int width = ViewGroup.LayoutParams.MATCH_PARENT;
        	int height = ViewGroup.LayoutParams.MATCH_PARENT;
            mActionBarContainer.addView(mContextActionBar, new FrameLayout.LayoutParams(width, height));
            mContextActionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads background colour and left title from the bundle that createView received; a null
     * bundle changes nothing. Example: a bundle with only the string key set to "#FF0000" is
     * parsed to opaque red, which is neither white nor transparent, so the bar also switches to
     * the white title template.
     */
    private void initActionBarData(Bundle bundle) {
    	// 设置actionBar背景
    	if (bundle != null) {
    		 if (bundle.containsKey(EXTRA_ACTIONBAR_BACKGROUND_COLOR)) {
    			 int color = bundle.getInt(EXTRA_ACTIONBAR_BACKGROUND_COLOR, 0);
    			 setActionBarBackgroundColor(color);
    		 } else if (bundle.containsKey(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING)) {
    			 String colorStr = bundle.getString(EXTRA_ACTIONBAR_BACKGROUND_COLOR_STRING);
    			 if (!TextUtils.isEmpty(colorStr)) {
    				 try {
    					 // parseColor throws IllegalArgumentException for an unknown string; the
    					 // catch only prints it and leaves the default background.
    					 int color = Color.parseColor(colorStr);
                         setActionBarBackgroundColor(color);
					 } catch (IllegalArgumentException e) {
						e.printStackTrace();
					 }
    			 }
    		 }
    		 if (bundle.containsKey(EXTRA_ACTIONBAR_LEFT_TITLE)) {
    			 String title = bundle.getString(EXTRA_ACTIONBAR_LEFT_TITLE);
    			 if (!TextUtils.isEmpty(title)) {
    				 mActionBar.setLeftTitle(title);
    			 }
    		 }
    	}
    }

    /**
     * 改变actionbar背景
     * 
     * @param resid 背景资源
     * @param template ActionBar样式
     */
    public void setActionBarBackground(int resid, ActionBarTemplate template) {
        // Does nothing until createView has set mActionBar; the template is applied before the
        // background resource.
        if (null != mActionBar) {
        	mActionBar.setTemplate(template);
            setActionBarBackground(resid);
        }
    }

    private void setActionBarBackground(int resid) {
        if (null != mActionBar) {
            mActionBar.setBackgroundResource(resid);
        }
    }

    /**
     * 功能描述：使用这个接口来改变actionBar的背景颜色
     * @param color
     */
    public void setActionBarBackgroundColor(int color) {
        // Transparent and white keep the current template, and any other colour also switches the
        // template. Example: Color.BLACK matches neither, so the bar gets WHITE_TITLE_TEMPLATE and
        // a black background.
        if (null != mActionBar) {
            if (color == Color.TRANSPARENT || color == Color.WHITE) {
            	mActionBar.setBackgroundColor(color);
            } else {
                mActionBar.setTemplate(ActionBarTemplate.WHITE_TITLE_TEMPLATE);
                mActionBar.setBackgroundColor(color);
            }
        }
    }

    /**
     * 获取actionBar
     * 
     * @return ActionBar
     */
    public ActionBar getBdActionBar() {
        // Null before createView has run.
        return mActionBar;
    }

    /**
     * Hook called by the open and close methods; empty here, for subclasses to override.
     */
    public void onContextActionBarVisibleChanged(boolean isShow) {

    }

    @Override
    public void setActionBarTitle(String title) {
        // The title and subtitle setters have no null check, so createView must have run before
        // they are called.
        mActionBar.setTitle(title);
    }

    @Override
    public void setActionBarTitle(int resid) {
        mActionBar.setTitle(resid);
    }

    @Override
    public void showActionBar(boolean show) {
        // The flag is stored even before the views exist so initActionBar can apply it later; the
        // shadow always follows the container's visibility.
        mActionBarVisible = show;
        if (mActionBarContainer != null) {
            mActionBarContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        
        if (mActionBarShadow != null) {
        	mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        
    }

    @Override
    public void openContextActionBar() {
        // Defaults to the animated transition.
        openContextActionBar(true);
    }

    @Override
    public void openContextActionBar(boolean isAnim) {
        if (null != mContextActionBar) {

            // Without animation the swap is immediate and the hook fires at once.
            if (!isAnim) {
                mContextActionBar.setVisibility(View.VISIBLE);
                mActionBar.setVisibility(View.GONE);
                onContextActionBarVisibleChanged(true);
            } else {
                Context context = getContext();
                // Both animations use the platform's short animation time.
                int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                Animation animActionBar = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                animActionBar.setInterpolator(new AccelerateInterpolator());
                animActionBar.setDuration(duration);
                animActionBar.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The bar becomes GONE only when its fade-out ends, so it stays drawn
                        // while fading; the context bar is made visible before its slide-in
                        // starts.
                        mActionBar.setVisibility(View.GONE);
                    }
                });
                mActionBar.startAnimation(animActionBar);
                Animation animContextActionBar = AnimationUtils.loadAnimation(context, R.anim.lib_context_action_bar_in);
                animContextActionBar.setDuration(duration);
                mContextActionBar.setVisibility(View.VISIBLE);
                mContextActionBar.startAnimation(animContextActionBar);
                // The hook fires as the animations start, not when they finish.
                onContextActionBarVisibleChanged(true);
            }
        }
    }

    @Override
    public void closeContextActionBar() {
        closeContextActionBar(true);
    }

    @Override
    public void closeContextActionBar(boolean isAnim) {
        if (null != mContextActionBar) {

            if (!isAnim) {
                mActionBar.setVisibility(View.VISIBLE);
                mContextActionBar.setVisibility(View.GONE);
                onContextActionBarVisibleChanged(false);
            } else {
                Context context = getContext();
                int duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
                Animation animActionBar = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                animActionBar.setInterpolator(new AccelerateInterpolator());
                animActionBar.setDuration(duration);
                // The bar is made VISIBLE before its fade-in, and the context bar is hidden only
                // at the end of its slide-out animation.
                mActionBar.setVisibility(View.VISIBLE);
                mActionBar.startAnimation(animActionBar);
                Animation animContextActionBar = AnimationUtils.loadAnimation(context, R.anim.lib_context_action_bar_out);
                animContextActionBar.setDuration(duration);
                animContextActionBar.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mContextActionBar.setVisibility(View.GONE);
                    }
                });
                mContextActionBar.startAnimation(animContextActionBar);
                // As with opening, the hook fires immediately rather than at the end of the
                // animation.
                onContextActionBarVisibleChanged(false);
            }
        }
    }

    @Override
    public View onCreateContextActionBar() {

        // Returning null means no context bar is added, so open and close do nothing.
        return null;
    }

    @Override
    public void onActionBarBackPressed() {
    	// The bar's left zone acts like the back key, including the slide transition applied in
    	// onBackPressed.
    	onBackPressed();
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {

    }

    @Override
    public void onUpdateOptionsMenuItems(List<MenuItem> inItems) {

    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key first tries to toggle the bar's menu; if the bar is missing or toggleMenu
        // returns false, the key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (null != mActionBar && mActionBar.toggleMenu()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Applied after the superclass handles back, giving a slide-out-to-the-right exit.
    	overridePendingTransition(R.anim.lib_slide_in_from_left, R.anim.lib_slide_out_to_right);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActionBar != null) {
            // Dismisses the bar's menu whenever the state pauses.
            mActionBar.dismissMenu();
        }
    }

    @Override
    public void setActionBarSubTitle(String subtitle) {
        mActionBar.setSubTitle(subtitle);
    }

    @Override
    public void setActionBarSubTitle(int resid) {
        mActionBar.setSubTitle(resid);
    }

    @Override
    public void showActionBarShadow(boolean show) {
        // Affects only the shadow; showActionBar sets the container and the shadow together.
        if (mActionBarShadow != null) {
            mActionBarShadow.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onKeyboardPopup(boolean show) {

    }
    
    @Override
    public void setActionBarMode(ActionBarMode mode) {
    	// Only stored; it changes the layout only if set before createView.
    	this.mActionBarMode = mode;
    }
    
    public SystemBarTintManager getSystemBarTintManager() {
    	return getActivityContext().getSystemBarTintManager();
    }
    
    @Override
    public void setStatusBarTintEnabled(boolean enabled) {
    	// The activity context's tint manager is handed to the bar before each enable or colour
    	// change.
    	mActionBar.setSystemBarTintManager(getActivityContext().getSystemBarTintManager());
    	mActionBar.setStatusBarTintEnabled(enabled);
    }
    
    @Override
    public void setStatusBarTintColor(int color) {
    	mActionBar.setSystemBarTintManager(getActivityContext().getSystemBarTintManager());
    	mActionBar.setStatusBarTintColor(color);
    }
    
    public void showLoadingView() {
		createLoadingViewIfNeed();
		mLoadingView.show();
	}
    
    /**
     * Like the no-argument form, but it also sets the text, after the overlay is shown.
     */
    public void showLoadingView(String text) {
    	createLoadingViewIfNeed(); 
		mLoadingView.show();
		mLoadingView.setText(text);
	}
	
	public void dismissLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.dismiss();
		}
	}
	
	public boolean isShowingLoadingView() {
		// False until the overlay has been created and while it is not VISIBLE.
		if (mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the overlay once and adds it to the root below the title bar container, full size
	 * and centred; being clickable, it takes touches that would reach views under it. It needs
	 * mRootContainer, so createView must have run.
	 */
	protected void createLoadingViewIfNeed() {
		if (mLoadingView == null) {
			Context context = getContext();
			mLoadingView = new LoadingView(context);
			mLoadingView.setClickable(true);
			ViewGroup contentRoot = mRootContainer;
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
	        int height = ViewGroup.LayoutParams.MATCH_PARENT;
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
	        layoutParams.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
	        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
	        contentRoot.addView(mLoadingView, layoutParams);
		}
	}
	
	@Override
	public void addExtraView(View view) {
        // Null views are ignored. A view that still has a parent is detached first, since Android
        // refuses to add a view that has one, and is then laid out full size below the title bar
        // container, above earlier children.
        if (view != null) {
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	    			ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.title_bar_container);
	        mRootContainer.addView(view, params);
		}
	}
}
