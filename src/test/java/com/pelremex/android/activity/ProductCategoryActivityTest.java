/*
 * Checks paging in ProductCategoryActivity for category 11 against ShopServer. The first test
 * scrolls the grid to its end with a swipe and expects the next page to follow the last shown id.
 * The second test makes the next page fail by changing the category's id in the store, checks that
 * the shown page stays, and then restores the id and loads again.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.DuduPullToRefreshGridView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryActivityTest {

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
	public void scrollingToTheEndLoadsTheNextPageAfterTheLastId() throws Exception {
		// Category 11 holds products 1001 to 1035; a page is 30.
		Intent intent = new Intent();
		ProductCategoryActivity.setIntent(RuntimeEnvironment.getApplication(), intent, "11");
		ProductCategoryActivity activity = Robolectric.buildActivity(ProductCategoryActivity.class, intent).setup().get();
		DuduPullToRefreshGridView pull = (DuduPullToRefreshGridView) activity.findViewById(R.id.product_pull_refresh_gridview);
		final GridView grid = pull.getRefreshableView();
		// The first page holds 30 items in ascending id order, so position 29 is 1030.
		ScreenTestSupport.waitFor("first page", () -> grid.getCount() == 30);
		assertEquals("1030", ((ProductBean) grid.getItemAtPosition(29)).getId());

		// The swipe only counts once the last item is on screen, so the test waits for the grid to
		// reach position 29.
		grid.setSelection(29);
		ScreenTestSupport.waitFor("scrolled to the end", () -> grid.getLastVisiblePosition() == 29);
		long t = SystemClock.uptimeMillis();
		// A drag upward from y 300 to y 100 in three steps of 50 ms acts as a scroll past the end
		// of the grid.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		// The second page has five items, 1031 to 1035, which are fewer than 30, and it comes with
		// the no-more-data toast asserted below.
		ScreenTestSupport.waitFor("next page", () -> grid.getCount() == 35);
		assertEquals("1031", ((ProductBean) grid.getItemAtPosition(30)).getId());
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aNextPageThatFailsKeepsTheShownPageAndScrollingAgainLoadsIt() throws Exception {
		Intent intent = new Intent();
		ProductCategoryActivity.setIntent(RuntimeEnvironment.getApplication(), intent, "11");
		ProductCategoryActivity activity = Robolectric.buildActivity(ProductCategoryActivity.class, intent).setup().get();
		DuduPullToRefreshGridView pull = (DuduPullToRefreshGridView) activity.findViewById(R.id.product_pull_refresh_gridview);
		final GridView grid = pull.getRefreshableView();
		ScreenTestSupport.waitFor("first page", () -> grid.getCount() == 30);

		// This is the first child category, whose id is 11; renaming it to 19 makes the next
		// request fail with 分类不存在.
		JSONObject category = mServer.store().getJSONArray("categories").getJSONObject(0).getJSONArray("children").getJSONObject(0);
		category.put("id", "19");
		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("the error", () -> "分类不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(30, grid.getCount());

		// After the id is restored, the next load starts at 1031 again, so the failed request did
		// not move the last-id marker.
		category.put("id", "11");
		ScreenTestSupport.loadMore(pull);
		ScreenTestSupport.waitFor("next page", () -> grid.getCount() == 35);
		assertEquals("1031", ((ProductBean) grid.getItemAtPosition(30)).getId());
	}
}
