/*
 * Acts as the home screen by starting a HomeViewState through the state manager and routing
 * tab-selection requests to it. The static selectTab posts an event on the event bus, and this
 * activity receives it while registered between onCreate and onDestroy. Product data is loaded on
 * every resume and saved on destroy. An update check runs two seconds after creation, and the back
 * key exits only when pressed twice within three seconds.
 */
package com.pelremex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lee.android.NoProGuard;
import com.pelremex.android.activity.home.HomeViewState;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.upgrade.UpgradeAgent;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;
import com.lee.android.activity.StateBaseActivity;
import com.lee.android.app.SystemBarTintManager;
import com.lee.android.app.event.EventBusWrapper;
import com.lee.android.app.event.Subscribe;
import com.lee.android.utils.Utility;

public class MainActivity extends StateBaseActivity implements NoProGuard {

    static class TabSelectObject {
        public String tagName;

        public TabSelectObject(String tagName) {
            this.tagName = tagName;
        }
    }

    private HomeViewState mHomeViewState;

    public static final int ACTION_BAR_COLOR = Color.argb(255, 0xff, 0x49, 0x00);
    /**
     * Alpha 0x33 out of 0xff gives a translucent black.
     */
    public static final int STATUS_BAR_COLOR = Color.parseColor("#33000000");

    /**
     * 选择具体的某个Tab
     */
    public static void selectTab(String tagName) {
        EventBusWrapper.post(new TabSelectObject(tagName));
    }

    /**
     * The context must be an Activity, because it is cast in order to turn off the transition
     * animation.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Utility.startActivitySafely(context, intent, false);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHomeViewState = new HomeViewState();
        // Passing the saved state lets the home state restore itself after the activity is
        // recreated.
        getStateManager().startState(mHomeViewState, savedInstanceState);

        mAccountManager = DuduAccountManager.getInstance();
        mAccountManager.addLoginStatusChangedListener(accountListener);

        // Runs on the main thread two seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 2000);

        // Registration is paired with the unregister in onDestroy, and onEventMainThread receives
        // events only between the two.
        EventBusWrapper.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so returning to this screen reloads product
        // data.
        ProductDataManager.getInstance().loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusWrapper.unregister(this);
        mAccountManager.removeLoginStatusChangedListener(accountListener);

        saveData();
    }

    @Subscribe
    public void onEventMainThread(TabSelectObject obj) {
        // Ignores events that carry no object or arrive while no home state exists.
        if (mHomeViewState != null && obj != null) {
            String tagName = obj.tagName;
            mHomeViewState.selectTab(tagName);
        }
    }

    @Override
    public SystemBarTintManager getSystemBarTintManager() {
        return super.getSystemBarTintManager();
    }

    private AccountManager mAccountManager;
    /**
     * Kept in a field so the same instance can be removed in onDestroy.
     */
    private AccountManager.AccountStatusChangedListener accountListener = new AccountManager.AccountStatusChangedListener() {

        @Override
        public void onLoginStatusChanged(boolean oldState, boolean newState) {
        }
    };

    public void checkUpdate() {
        UpgradeAgent upgradeHelper = new UpgradeAgent(this);
        upgradeHelper.checkNewVersion(null);
    }

    private long mExitTime;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-down counts, and key repeats are ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                // With a press at 10000 ms, a second press at 12000 ms is 2000 ms later and
                // finishes the activity. A press at 14000 ms would only restart the window.
                if ((System.currentTimeMillis() - mExitTime) <= 3000) {
                    finish();
                } else {
                    mExitTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                }

            }
            // Back events are consumed on both key-down and key-up, so the default back handling
            // never runs.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void saveData() {
        ProductDataManager.getInstance().saveData();
    }
}
