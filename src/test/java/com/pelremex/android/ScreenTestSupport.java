package com.pelremex.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lee.android.ui.pullrefresh.PullToRefreshBase;

import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.AddressService;
import com.pelremex.android.biz.service.LoginService;
import com.pelremex.android.biz.service.OrderService;
import com.pelremex.android.utils.DuduAccountManager;

import shopserver.ShopServer;

/**
 * Steps the screen tests share: logging in against the shop server stand-in, waiting for the
 * screens' task chains, following started activities, answering dialogs and finding rows and views.
 */
public final class ScreenTestSupport {

	/**
	 * Controllers that startedActivity built, in order, kept so destroyStarted can close them;
	 * only this class touches the list.
	 */
	private static final List<ActivityController<?>> STARTED = new ArrayList<ActivityController<?>>();

	/** The store's user 10001: two addresses (default "1"), two orders, balance 25.00. */
	public static final String PHONE = "13800138000";

	private ScreenTestSupport() {
	}

	/** Logs in to server by SMS code as the login screen does and loads the addresses as the home screen does; gives server. */
	public static ShopServer login(ShopServer server) throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final LoginService service = new LoginService(context);
		off(() -> service.sendSms(PHONE));
		final String code = server.store().getJSONObject("sms").getString(PHONE);
		ResultSupport result = off(() -> service.loginSubmit(PHONE, code));
		AppContext appContext = AppContext.getInstance();
		appContext.setToken((String) result.getModel(LoginService.KEY_TOKEN));
		appContext.setUserId((String) result.getModel(LoginService.KEY_UID));
		appContext.setUserName((String) result.getModel(LoginService.KEY_USERNAME));
		appContext.setPhone((String) result.getModel(LoginService.KEY_PHONE));
		// Tells the listeners that the login status went from false to true, as a real login
		// would.
		DuduAccountManager.getInstance().notifyAllLoginStatusChangedListeners(false, true);
		off(() -> new AddressService(context).addressList());
		return server;
	}

	/** Points plain http at a closed port, so that only calls over https reach the stand-in. */
	public static void httpsOnly() throws IOException {
		// Port 0 asks for any free port; the socket is closed when the block ends, so nothing
		// listens on that port afterwards.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Destroys the screens startedActivity built, logs out and stops the server. */
	public static void logout(ShopServer server) {
		destroyStarted();
		DuduAccountManager.getInstance().logout();
		server.stop();
	}

	/** Logs in as the store's user uid: the store and the app's session get the same token. */
	public static JSONObject loginAs(ShopServer server, String uid) throws JSONException {
		// find gives null for an unknown uid, so the put below then throws NullPointerException.
		JSONObject user = find(server.store().getJSONArray("users"), "uid", uid);
		// For uid 10001 both sides get "token-10001", so requests made with the session token
		// match this user.
		user.put("token", "token-" + uid);
		AppContext session = AppContext.getInstance();
		session.setToken("token-" + uid);
		session.setUserId(uid);
		session.setUserName(user.optString("username"));
		return user;
	}

	/**
	 * Gives the first object whose value under key equals value, compared as a string; null if
	 * none matches.
	 */
	public static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			// optString gives "" for a missing key, so an empty value also matches objects without
			// that key.
			if (value.equals(list.getJSONObject(i).optString(key))) {
				return list.getJSONObject(i);
			}
		}
		return null;
	}

	/** Creates an unpaid self-pickup order of two apples (8.80 each), as the cart's checkout does; gives orderid and orderno. */
	public static ResultSupport createOrder() throws Exception {
		ProductBean apple = new ProductBean();
		apple.setId("1001");
		apple.setPrice("8.80");
		apple.setCount(2);
		final List<ProductBean> products = Arrays.asList(apple);
		final OrderService service = new OrderService(RuntimeEnvironment.getApplication());
		ResultSupport result = off(() -> service.createOrder("1", "", products));
		assertTrue(result.getResultMsg(), result.isSuccess());
		return result;
	}

	/** Runs a service call off the main thread, as the screens' worker steps do. */
	public static <T> T off(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Waits at most 20 seconds; a timeout throws TimeoutException and a failing call throws
		// ExecutionException.
		return task.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Runs the main looper while worker threads run, until the condition holds; the clock moves on
	 * 50 ms a turn so that the screens' short delays (pull-refresh animations) pass too.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		try {
			// At most 400 turns, which is 20 seconds of looper time (400 × 50 ms) and at least 8
			// seconds of real sleep (400 × 20 ms).
			for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Runs what the last turn queued before the final check, so a timeout fails with the
		// awaited thing's name.
		ShadowLooper.idleMainLooper();
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets the app's background chains end, so that none calls out after the server stops. */
	public static void settle() {
		// Looks for the app's worker threads by their "lee_thread_" name prefix; the wait ends
		// once none is alive.
		waitFor("the background work", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("lee_thread_")));
	}

	/** Destroys the screens startedActivity built, as the system does, so their threads end. */
	public static void destroyStarted() {
		for (ActivityController<?> controller : STARTED) {
			// close destroys the activity, running the lifecycle callbacks an activity gets before
			// it is destroyed.
			controller.close();
		}
		STARTED.clear();
	}

	/** Waits until the screen of that type is started (passing over any other), then builds and shows it. */
	public static <T extends Activity> T startedActivity(final Class<T> type) {
		final Intent[] found = new Intent[1];
		waitFor(type.getSimpleName() + " started", () -> {
			Intent intent;
			// Takes started intents in order and drops those for other types until one matches;
			// intents after the match stay queued.
			while (found[0] == null
					&& (intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (type.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
				}
			}
			// found outlives each turn, so a match seen in an early turn is not lost when later
			// turns find the queue empty.
			return found[0] != null;
		});
		ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
		// Screens an earlier test built and left belong to that test's application: not ours to destroy.
		STARTED.removeIf(started -> started.get().getApplication() != RuntimeEnvironment.getApplication());
		STARTED.add(controller);
		return controller.get();
	}

	/** Presses a button of the dialog shown last (the library's AlertDialog). */
	public static void clickDialog(boolean positive) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog shown", dialog);
		dialog.findViewById(positive ? com.lee.android.R.id.positive_button
				: com.lee.android.R.id.negative_button).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks row position of a list as a tap would. */
	public static void clickRow(ListView list, int position) {
		// Builds a new row view for the position and passes id 0, whatever id the adapter would
		// give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Scrolls the list or grid to its last row and lets it settle, which asks for the next page. */
	public static void loadMore(PullToRefreshBase<? extends AbsListView> pull) {
		AbsListView list = pull.getRefreshableView();
		// Selects the last row; on an empty adapter this passes -1.
		list.setSelection(list.getAdapter().getCount() - 1);
		// Gives the selection 100 ms of looper time to lay out before the idle scroll state is
		// reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((AbsListView.OnScrollListener) pull).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The first view of type cls under root, depth first. */
	public static <T extends View> T findByClass(View root, Class<T> cls) {
		// The root itself is checked before its children; gives null if nothing under root
		// matches.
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
