/*
 * Robolectric screen test for the order tab. setUp logs in, grows the server's order list and
 * caches the order filter options. The test then pages through the list, filters it from the title
 * bar menu and deletes an order. Each wait and assert counts rows with count, which leaves out the
 * list's header and footer views.
 */
package com.pelremex.android.activity.home;

import static com.pelremex.android.ScreenTestSupport.clickDialog;
import static com.pelremex.android.ScreenTestSupport.find;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.off;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.robolectric.Shadows;

import com.pelremex.android.R;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.biz.service.CommonService;
import com.pelremex.android.ui.DuduPullToRefreshListView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeOrderTabStateTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = login(ShopServer.start());
		// 用户10001再有32个已完成的订单，最新的两个待付款：共34个，每页30个
		JSONArray orders = mServer.store().getJSONArray("orders");
		for (int id = 3; id <= 34; id++) {
			// Each copy is parsed from order 0's text, so every new order is its own object. Ids
			// 33 and 34 get status 0 with ispayed 0, and ids 3 to 32 get status 4 with ispayed 1.
			JSONObject order = new JSONObject(orders.getJSONObject(0).toString());
			orders.put(order.put("id", String.valueOf(id)).put("status", id >= 33 ? 0 : 4).put("ispayed", id >= 33 ? 0 : 1));
		}
		// 启动页缓存的订单筛选项
		off(() -> new CommonService(RuntimeEnvironment.getApplication()).update());
	}

	@After
	public void tearDown() {
		logout(mServer);
	}

	@Test
	public void ordersPageOnFilterByStatusAndADeleteRefreshesTheList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.selectTab(HomeTabHostView.TAG_ORDER);
		final ListView list = ((DuduPullToRefreshListView) main.findViewById(R.id.order_pull_refresh_list_view))
				.getRefreshableView();
		// 30 rows is the page size. The newest order, id 34, comes first and is unpaid.
		waitFor("first page", () -> count(list) == 30);
		assertEquals("待付款", ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getText().toString());

		// 滚到底加载下一页
		list.smoothScrollToPosition(29);
		// Scrolling to the last row loads the remaining 4 of the 34 orders.
		waitFor("next page", () -> count(list) == 34);

		// 标题栏菜单筛选“待付款”
		shown(main.getWindow().getDecorView(), com.lee.android.R.id.titlebar_right_menu).performClick();
		// The title bar menu opens as a PopupWindow, and its item 1 is the unpaid filter.
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup items = (ViewGroup) menu.getContentView();
		assertEquals("待付款", ((TextView) items.getChildAt(1).findViewById(com.lee.android.R.id.menu_item_text)).getText().toString());
		items.getChildAt(1).performClick();
		// Only ids 33 and 34 are unpaid.
		waitFor("unpaid orders", () -> count(list) == 2);

		// 删除前先确认，删除后下拉刷新
		list.getChildAt(0).findViewById(R.id.order_delete).performClick();
		clickDialog(true);
		// The first row is id 34, since the list is newest first, so after the delete only id 33
		// is left and id 34 is gone from the store.
		waitFor("refresh after delete", () -> count(list) == 1);
		assertNull(find(mServer.store().getJSONArray("orders"), "id", "34"));
	}

	/** The view with that id on screen: each tab has its own title bar. */
	private static View shown(View view, int id) {
		// Depth-first: a view that matches the id but is not shown is passed over and its children
		// are searched too, so the first visible match in tree order wins, or null when there is
		// none.
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int count(ListView list) {
		// Gives 0 before any adapter is set; otherwise data rows only, e.g. 32 adapter items with
		// one header and one footer give 30.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
