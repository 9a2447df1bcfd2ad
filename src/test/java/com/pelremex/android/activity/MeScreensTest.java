/*
 * Exercises the Me tab and the screens it opens against ShopServer: red packets, profit records,
 * messages, settings, about, feedback, help and the in-app browser. Each test starts the server
 * itself, logs in with loginAs only where the screen needs a user, and then reads or changes
 * mServer.store() to set up data or to check what the app sent. Asynchronous loads are awaited
 * with waitFor, and the looper clock is moved with idle so that timed behaviour runs without real
 * waiting. The helpers at the end turn a list or picker into plain strings so whole sequences can
 * be compared at once.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.lee.android.ui.WheelView;
import com.lee.android.ui.viewpager.PagerAdapterImpl;
import com.lee.android.ui.viewpager.PagerTabHost;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.activity.account.LoginActivity;
import com.pelremex.android.activity.home.HomeTabHostView;
import com.pelremex.android.biz.bean.CommandBean;
import com.pelremex.android.biz.bean.HelpBean;
import com.pelremex.android.biz.bean.HongBaoBean;
import com.pelremex.android.biz.bean.MessageBean;
import com.pelremex.android.biz.bean.ProfitBean;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.utils.CommonUtils;
import com.pelremex.android.utils.DuduAccountManager;

import shopserver.ShopServer;

/**
 * The Me tab and the screens it opens, against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	private ShopServer mServer;

	@Before
	public void setUp() {
		// No login here; each test logs in itself when its screen needs a user.
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		// Settling before stopping lets work still queued from the test run while the server is
		// up.
		ScreenTestSupport.settle();
		mServer.stop();
	}

	@Test
	public void meTabShowsTheUnreadCountAndAsksForLoginWhenLoggedOut() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// selectTab is static, so it acts on the MainActivity just built.
		MainActivity.selectTab(HomeTabHostView.TAG_ME);
		idle(100);
		ListView rows = main.findViewById(R.id.me_item_listview);
		// The order matters: the test uses 0 for the login state, 2 for red packets and 5 for
		// messages.
		assertEquals(Arrays.asList("个人信息", "余额", "红包", "地址管理", "充值", "消息", "收益", "设置", "客服电话", "帮助"),
				texts(rows));
		assertEquals("13800138000 (已登录)", row(rows, 0).getSubText());
		// The unread count comes from a later request, so it is awaited rather than read at once.
		ScreenTestSupport.waitFor("the unread count", () -> "2条未读消息".equals(row(rows, 5).getSubText()));

		// Logging out after the list is built sends the red-packet tap down the logged-out path.
		// HongBaoActivity starts but finishes at once, and LoginActivity is started instead.
		DuduAccountManager.getInstance().logout();
		ScreenTestSupport.clickRow(rows, 2);
		HongBaoActivity hongbao = ScreenTestSupport.startedActivity(HongBaoActivity.class);
		assertTrue(hongbao.isFinishing());
		ScreenTestSupport.startedActivity(LoginActivity.class);
	}

	@Test
	public void redPacketPagesLoadWhenSelected() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		HongBaoActivity activity = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
		PagerTabHost host = ScreenTestSupport.findByClass(activity.getWindow().getDecorView(), PagerTabHost.class);
		PagerAdapterImpl pages = (PagerAdapterImpl) ((android.support.v4.view.ViewPager) host.findViewById(R.id.viewpager))
				.getAdapter();
		// Page 0 lists unused packets and page 1 used ones; both lists exist before any tab is
		// selected.
		ListView unused = list(pages.getCurrentView(0));
		ListView used = list(pages.getCurrentView(1));
		ScreenTestSupport.waitFor("the unused packets", () -> unused.getAdapter().getCount() == 2);
		assertEquals("10.00", ((HongBaoBean) unused.getAdapter().getItem(0)).getValue());
		// The used page stays empty until its tab is selected, so only the visible page has
		// loaded.
		assertEquals(0, used.getAdapter().getCount());

		((ViewGroup) host.findViewById(R.id.pager_tab_bar)).getChildAt(1).performClick();
		ScreenTestSupport.waitFor("the used packets", () -> used.getAdapter().getCount() == 1);
		HongBaoBean packet = (HongBaoBean) used.getAdapter().getItem(0);
		assertEquals("3.00", packet.getValue());
		assertEquals(1, packet.getIsused());
	}

	@Test
	@Config(instrumentedPackages = "com.pelremex.android.activity.HongBaoActivity") // its clock is the looper's
	public void aRedPacketPageSelectedAgainAfterFiveMinutesReloadsItsFirstPage() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		// This is six minutes of looper time, past the five minutes in the test name.
		idle(360000);
		HongBaoActivity activity = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
		PagerTabHost host = ScreenTestSupport.findByClass(activity.getWindow().getDecorView(), PagerTabHost.class);
		PagerAdapterImpl pages = (PagerAdapterImpl) ((android.support.v4.view.ViewPager) host.findViewById(R.id.viewpager))
				.getAdapter();
		ListView unused = list(pages.getCurrentView(0));
		ListView used = list(pages.getCurrentView(1));
		ScreenTestSupport.waitFor("the unused packets", () -> unused.getAdapter().getCount() == 2);

		// This adds a third unused packet for user 10001, which the server has no reason to send
		// until page 0 reloads.
		mServer.store().getJSONArray("hongbao").put(new JSONObject().put("id", "4").put("uid", "10001").put("value", "8.00")
				.put("desc", "周末红包").put("expired", "2015-12-31").put("isused", 0));
		// Another six minutes pass, so reselecting page 0 counts as after the limit; its count
		// goes from 2 to 3, with the new packet first.
		idle(360000);
		ViewGroup tabs = (ViewGroup) host.findViewById(R.id.pager_tab_bar);
		tabs.getChildAt(1).performClick();
		ScreenTestSupport.waitFor("the used packets", () -> used.getAdapter().getCount() == 1);
		tabs.getChildAt(0).performClick();
		ScreenTestSupport.waitFor("the unused packets again", () -> unused.getAdapter().getCount() == 3);
		assertEquals("8.00", ((HongBaoBean) unused.getAdapter().getItem(0)).getValue());
	}

	@Test
	public void profitRecordsRefreshAndPageOnByLastId() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		JSONArray profit = mServer.store().getJSONArray("profit");
		// This adds ids 4 to 35. The first page of 30 is expected to run from 35 down to 6, and
		// load-more after id 6 brings the remaining five down to id 1, for 35 in all.
		for (int id = 4; id <= 35; id++) {
			profit.put(new JSONObject().put("id", String.valueOf(id)).put("uid", "10001").put("orderid", "DD" + id)
					.put("date", "2015-05-03").put("profit", "1.00").put("desc", "好友下单返利").put("ispayed", 0));
		}
		ProfitActivity activity = Robolectric.buildActivity(ProfitActivity.class).setup().get();
		DuduPullToRefreshListView pull = activity.findViewById(R.id.profit_pull_refresh_list_view);
		ListView list = pull.getRefreshableView();
		ScreenTestSupport.waitFor("the first page", () -> list.getAdapter().getCount() == 30);
		assertEquals("35", ((ProfitBean) list.getAdapter().getItem(0)).getId());
		assertEquals("6", ((ProfitBean) list.getAdapter().getItem(29)).getId());

		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("the next page", () -> list.getAdapter().getCount() == 35);
		assertEquals("1", ((ProfitBean) list.getAdapter().getItem(34)).getId());

		// Id 36 arrives after the second page has loaded.
		profit.put(new JSONObject().put("id", "36").put("uid", "10001").put("profit", "2.00").put("ispayed", 1));
		pull.doPullRefreshing(false, 0);
		// The refresh replaces the list rather than appending to it: the count drops from 35 back
		// to 30, headed by id 36.
		ScreenTestSupport.waitFor("the refresh", () -> list.getAdapter().getCount() == 30
				&& "36".equals(((ProfitBean) list.getAdapter().getItem(0)).getId()));
	}

	@Test
	public void messagesOpenMarkReadAndDelete() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		JSONArray stored = mServer.store().getJSONArray("messages");
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = ((DuduPullToRefreshListView) activity.findViewById(R.id.message_pull_refresh_list_view))
				.getRefreshableView();
		// Four messages, newest first, so id 4 is at the top.
		ScreenTestSupport.waitFor("the messages", () -> list.getAdapter().getCount() == 4);
		MessageBean top = (MessageBean) list.getAdapter().getItem(0);
		assertEquals("4", top.getId());
		ScreenTestSupport.clickRow(list, 0);
		// This is checked right after the tap without waiting, so the row is marked read locally
		// before the server answers.
		assertTrue(top.isRead());
		MessageDetailActivity detail = ScreenTestSupport.startedActivity(MessageDetailActivity.class);
		TextView content = detail.findViewById(R.id.text);
		ScreenTestSupport.waitFor("the detail", () -> content.getText().toString().startsWith("您的订单DD201505020002"));
		assertEquals(1, ScreenTestSupport.find(stored, "id", "4").getInt("isread"));

		// The listener is called directly with a null view; position 1 is id 3 in the newest-first
		// order, which is why id 3 is the one expected to be gone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("one deleted", () -> list.getAdapter().getCount() == 3);
		assertNull(ScreenTestSupport.find(stored, "id", "3"));

		// Action bar item 1 marks everything read, and item 0 below deletes everything; each is
		// confirmed through a dialog.
		activity.onOptionsMenuItemSelected(activity.getBdActionBar().findItem(1));
		ScreenTestSupport.clickDialog(true);
		// One row is awaited as the signal, and then every stored record is checked.
		ScreenTestSupport.waitFor("all read", () -> ((MessageBean) list.getAdapter().getItem(1)).isRead());
		for (int i = 0; i < stored.length(); i++) {
			assertEquals(1, stored.getJSONObject(i).getInt("isread"));
		}

		activity.onOptionsMenuItemSelected(activity.getBdActionBar().findItem(0));
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("all deleted", () -> list.getAdapter().getCount() == 0);
		// find returning null means no message of user 10001 is left in the store.
		assertNull(ScreenTestSupport.find(stored, "uid", "10001"));
	}

	@Test
	public void settingsRowsOpenTheirScreensAndClearingEmptiesTheCache() throws Exception {
		// 2048 bytes in the cache directory should show as 2.00K, that is 2048 / 1024 = 2.
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "image.png"))) {
			out.write(new byte[2048]);
		}
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = activity.findViewById(R.id.me_item_listview);
		assertEquals(Arrays.asList("关于我们", "意见反馈", "清除缓存", "检查更新"), texts(rows));
		ScreenTestSupport.waitFor("the cache size", () -> "2.00K".equals(row(rows, 2).getSubText()));

		ScreenTestSupport.clickRow(rows, 0);
		AboutActivity about = ScreenTestSupport.startedActivity(AboutActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title_text_center)).getText().toString());
		ScreenTestSupport.clickRow(rows, 1);
		// Feedback is checked only by the class named in the intent, not by building the screen.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ScreenTestSupport.clickRow(rows, 2);
		ScreenTestSupport.clickDialog(true);
		ScreenTestSupport.waitFor("the cleared cache", () -> "0B".equals(row(rows, 2).getSubText()));
		// Clearing must delete the file itself, not only reset the displayed size.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void aboutShowsNameAndVersionAndItsPagesOpenTheCachedUrls() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("嘟嘟 1.0", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		File cached = new File(about.getFilesDir(), AboutActivity.ABOUT_DATA_FILE);
		// The file appears once the about data has arrived from the server and been written.
		ScreenTestSupport.waitFor("the cached about data", cached::exists);

		about.findViewById(R.id.app_introduction).performClick();
		AppIntroductionActivity intro = ScreenTestSupport.startedActivity(AppIntroductionActivity.class);
		assertEquals("http://gateway.shopapp.example/page/about/0",
				shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl());
		about.findViewById(R.id.user_protocol).performClick();
		UserProtocolActivity protocol = ScreenTestSupport.startedActivity(UserProtocolActivity.class);
		assertEquals("http://gateway.mall.example/page/about/1",
				shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void feedbackOffersTheServersTypesRefusesEmptyTextAndSubmits() throws Exception {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// The types file exists once the server's list has been received and cached, so the wheel
		// below holds the server's types.
		ScreenTestSupport.waitFor("the types", () -> new File(feedback.getFilesDir(), "feedback_type.json").exists());
		WheelView wheel = pickType(feedback);
		assertEquals(Arrays.asList("功能建议", "商品问题", "配送问题", "其他"), names(wheel));
		// Position 2 shows 配送问题, but the store later records type "3", so the submitted value is
		// the type's id rather than its position.
		wheel.setSelection(2);
		idle(200);
		ScreenTestSupport.clickDialog(true);
		assertEquals("配送问题", ((TextView) feedback.findViewById(R.id.feedback_type)).getText().toString());

		// Submitting with empty content only shows a toast and leaves the screen open.
		submit(feedback);
		assertEquals("意见详情不能为空", ScreenTestSupport.toast());
		((TextView) feedback.findViewById(R.id.feedback_content_input)).setText("希望增加夜间配送");
		submit(feedback);
		ScreenTestSupport.waitFor("the submit", feedback::isFinishing);
		assertEquals("提交成功", ScreenTestSupport.toast());
		JSONArray stored = mServer.store().getJSONArray("feedback");
		JSONObject last = stored.getJSONObject(stored.length() - 1);
		assertEquals("希望增加夜间配送", last.getString("content"));
		assertEquals("3", last.getString("type"));
	}

	@Test
	public void aTypePickedWhileTheServersTypesArriveIsTheOneSubmitted() throws Exception {
		// The stand-in answers one call at a time: holding it keeps the types back while the picker opens.
		Field api = ShopServer.class.getDeclaredField("mApi");
		api.setAccessible(true);
		FeedbackActivity feedback;
		// While the lock is held, the picker can show only the built-in two types.
		synchronized (api.get(mServer)) {
			feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
			assertEquals(Arrays.asList("意见反馈", "订单问题"), names(pickType(feedback)));
		}
		// Once the lock is released the server's types can arrive; confirming afterwards must
		// still keep the built-in pick, whose id "0" is what gets submitted.
		ScreenTestSupport.settle();
		ScreenTestSupport.clickDialog(true);
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.feedback_type)).getText().toString());
		((TextView) feedback.findViewById(R.id.feedback_content_input)).setText("希望增加夜间配送");
		submit(feedback);
		ScreenTestSupport.waitFor("the submit", feedback::isFinishing);
		JSONArray stored = mServer.store().getJSONArray("feedback");
		assertEquals("0", stored.getJSONObject(stored.length() - 1).getString("type"));
	}

	@Test
	public void feedbackTypesFallBackToTheBuiltInOnesThenToTheCache() throws Exception {
		// Without feedback_types the server offers none, so the first screen falls back to the
		// built-in list.
		mServer.store().remove("feedback_types");
		FeedbackActivity first = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(Arrays.asList("意见反馈", "订单问题"), names(pickType(first)));

		// A cache file written by hand stands for a list saved on an earlier visit; the second
		// screen must prefer it to the built-ins.
		try (FileOutputStream out = first.openFileOutput("feedback_type.json", Context.MODE_PRIVATE)) {
			out.write("{\"list\":[{\"id\":\"9\",\"name\":\"上次的类型\"}]}".getBytes("UTF-8"));
		}
		FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(Arrays.asList("上次的类型"), names(pickType(second)));
	}

	@Test
	public void helpListPagesAndATopicOpensItsPage() throws Exception {
		JSONArray helps = mServer.store().getJSONArray("helps");
		// This adds ids 6 to 35. The first page is expected to start with an existing topic and
		// hold 30 rows, and load-more adds five more, so the order is ascending.
		for (int id = 6; id <= 35; id++) {
			helps.put(new JSONObject().put("id", String.valueOf(id)).put("title", "问题" + id).put("description", "说明"));
		}
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		DuduPullToRefreshListView pull = activity.findViewById(R.id.help_pull_refresh_list_view);
		ListView list = pull.getRefreshableView();
		ScreenTestSupport.waitFor("the first page", () -> list.getAdapter().getCount() == 30);
		assertEquals("如何下单", ((HelpBean) list.getAdapter().getItem(0)).getTitle());
		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("the next page", () -> list.getAdapter().getCount() == 35);

		// Row 34 is the last of the 35 rows, which in ascending order is id 35, matching the page
		// URL asserted below.
		ScreenTestSupport.clickRow(list, 34);
		HelpDetailActivity detail = ScreenTestSupport.startedActivity(HelpDetailActivity.class);
		assertEquals("http://gateway.shop.example/page/help/35",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void browserOpensAWebPageCommandsUrl() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		CommandBean command = new CommandBean();
		// Type 4 with a URL as data is the command that makes goCommand open BrowserActivity on
		// that URL.
		command.setType(4);
		command.setData("http://gateway.shop.example/page/help/2");
		CommonUtils.goCommand(from, command);
		BrowserActivity browser = ScreenTestSupport.startedActivity(BrowserActivity.class);
		WebView web = ScreenTestSupport.findByClass(browser.getWindow().getDecorView(), WebView.class);
		assertEquals("http://gateway.shop.example/page/help/2", shadowOf(web).getLastLoadedUrl());
		// The page must get a JavaScript interface registered under duduobj.
		assertNotNull(shadowOf(web).getJavascriptInterface("duduobj"));
	}

	/**
	 * Moves the main looper's clock forward and runs every task due in that span, with no real
	 * sleeping.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ListView list(View page) {
		// Each red-packet page wraps its list in a DuduPullToRefreshListView; this returns the
		// inner ListView.
		return ScreenTestSupport.findByClass(page, DuduPullToRefreshListView.class).getRefreshableView();
	}

	private static SettingItemBean row(ListView rows, int position) {
		return (SettingItemBean) rows.getAdapter().getItem(position);
	}

	/**
	 * Collects the text of every adapter row in order, so a whole menu can be compared with a
	 * single assertEquals.
	 */
	private static List<String> texts(ListView rows) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			texts.add(row(rows, i).getText());
		}
		return texts;
	}

	/**
	 * Opens the type picker and returns the WheelView from the newest dialog; the 100 ms idle lets
	 * the dialog show first.
	 */
	private static WheelView pickType(Activity feedback) {
		feedback.findViewById(R.id.feedback_type_layout).performClick();
		idle(100);
		return ScreenTestSupport.findByClass(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
	}

	/**
	 * The wheel's items are taken as plain strings in adapter order.
	 */
	private static List<String> names(WheelView wheel) {
		List<String> names = new ArrayList<String>();
		SpinnerAdapter adapter = wheel.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItem(i));
		}
		return names;
	}

	/**
	 * The first child of the title bar menu zones acts as the submit button.
	 */
	private static void submit(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.titlebar_menu_zones)).getChildAt(0).performClick();
	}
}
