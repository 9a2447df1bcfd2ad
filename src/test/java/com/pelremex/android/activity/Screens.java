package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lee.android.ui.pullrefresh.PullToRefreshBase;
import com.pelremex.android.AppContext;
import com.pelremex.android.R;

import shopserver.ShopServer;

/**
 * Drives the app's screens for the tests of login, addresses and the Me tab: waits on the main
 * looper for work that crosses threads, follows started activities, answers dialogs.
 */
public final class Screens {

	private Screens() {
	}

	/** Runs the main looper (its clock too) until done holds, for up to 20 s of real time. */
	public static void waitUntil(String what, BooleanSupplier done) {
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the app's background chains end, so that none calls out after the server stops. */
	public static void settle() {
		waitUntil("the background work", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("lee_thread_")));
	}

	/** Logs in as the store's user uid: the store and the app's session get the same token. */
	public static JSONObject loginAs(ShopServer server, String uid) throws JSONException {
		JSONObject user = find(server.store().getJSONArray("users"), "uid", uid);
		user.put("token", "token-" + uid);
		AppContext session = AppContext.getInstance();
		session.setToken("token-" + uid);
		session.setUserId(uid);
		session.setUserName(user.optString("username"));
		return user;
	}

	public static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (value.equals(list.getJSONObject(i).optString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** The next activity started (by anyone), checked to be cls, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Presses the positive button of the dialog on screen. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks row position of a list as a tap would. */
	public static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Scrolls the list to its last row and lets it settle, which asks for the next page. */
	public static void loadMore(PullToRefreshBase<? extends ListView> pull) {
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The first view of type cls under root, depth first. */
	public static <T extends View> T findByClass(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findByClass(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
