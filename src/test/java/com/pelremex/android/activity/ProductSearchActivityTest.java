/*
 * Runs product searches in ProductSearchActivity against a fresh ShopServer per test. One test
 * checks that the button label switches between cancel and search as text is typed, then checks a
 * single match and the empty view for a query with no match. The other stops the server during
 * paging. It checks that a failed next page keeps the 30 items already shown, and that a retry
 * after restarting the server appends the next page.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.DuduPullToRefreshGridView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() {
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void aQueryListsItsMatchesAndNoMatchShowsTheEmptyView() throws Exception {
		ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
		EditText edit = (EditText) activity.findViewById(R.id.search_edittext);
		TextView button = (TextView) activity.findViewById(R.id.search_btn);
		final GridView grid = ((DuduPullToRefreshGridView) activity.findViewById(R.id.product_pull_refresh_gridview))
				.getRefreshableView();
		final View empty = activity.findViewById(R.id.product_empty_view);
		// With an empty box the button offers to cancel; typing turns it into search.
		assertEquals("取消", button.getText().toString());

		edit.setText("牛奶");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		// Only one product matches this query.
		ScreenTestSupport.waitFor("results", () -> grid.getCount() == 1);
		assertEquals("纯牛奶 250ml*12盒", ((ProductBean) grid.getItemAtPosition(0)).getName());
		assertEquals(View.GONE, empty.getVisibility());

		edit.setText("榴莲");
		button.performClick();
		ScreenTestSupport.waitFor("empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getCount());
		assertEquals("没有找到相关商品",
				((TextView) empty.findViewById(R.id.empty_view_text)).getText().toString());
	}

	@Test
	public void aNextPageThatFailsKeepsTheShownPageAndScrollingAgainLoadsIt() throws Exception {
		ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
		DuduPullToRefreshGridView pull = (DuduPullToRefreshGridView) activity.findViewById(R.id.product_pull_refresh_gridview);
		final GridView grid = pull.getRefreshableView();
		((EditText) activity.findViewById(R.id.search_edittext)).setText("当日配送");
		activity.findViewById(R.id.search_btn).performClick();
		// The first page holds 30 items.
		ScreenTestSupport.waitFor("first page", () -> grid.getCount() == 30);

		// Stopping the server makes the next page request fail.
		mServer.stop();
		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("the error", () -> ScreenTestSupport.toast() != null);
		// The failed page must not clear or shorten the items already shown.
		assertEquals(30, grid.getCount());

		// The new server goes into the field so tearDown stops this one, not the already stopped
		// one.
		mServer = ShopServer.start();
		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("next page", () -> grid.getCount() > 30);
		// Position 30 is the 31st item, the first of the second page, and its id is 1031.
		assertEquals("1031", ((ProductBean) grid.getItemAtPosition(30)).getId());
	}
}
