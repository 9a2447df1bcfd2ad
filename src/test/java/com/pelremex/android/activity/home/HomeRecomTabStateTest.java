/*
 * Robolectric screen tests for the home recommendation tab, run against a ShopServer with no
 * login. The first test checks the list built from the server's index data, then opens a product
 * from the first banner and a category from the category panel. It then changes a product name in
 * the store and pulls the list down to see it reload. The second test inserts a category that has
 * no name and checks that the panel still lists the categories after it; pullDown feeds the
 * pull-to-refresh view a hand-built drag.
 */
package com.pelremex.android.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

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

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.ProductCategoryActivity;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.biz.bean.CategoryBean;
import com.pelremex.android.biz.bean.RecommendBean;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.ui.RecomCategoryView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeRecomTabStateTest {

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
	public void productsBannersCategoriesAndPullDownRefreshComeFromTheStandIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final DuduPullToRefreshListView pull = (DuduPullToRefreshListView) main.findViewById(R.id.home_listview);
		final ListView list = pull.getRefreshableView();
		// The banner header and the six categories that have recommended products.
		ScreenTestSupport.waitFor("recommendations", () -> list.getCount() == 7);
		// Position 0 is the banner header, so the first recommendation group is at 1 and its first
		// product is the apple.
		RecommendBean first = (RecommendBean) list.getItemAtPosition(1);
		assertEquals("粮油生鲜/零食", first.getCateName());
		assertEquals(8, first.getProducts().size());
		assertEquals("红富士苹果 500g", first.getProducts().get(0).getName());

		// The first banner's command names product 1001.
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.banner_viewpager);
		View banner = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page carries its banner index as its tag, so tag 0 marks the first banner. The
			// loop keeps the last match, and assertNotNull fails if no page holds it.
			if (Integer.valueOf(0).equals(pager.getChildAt(i).getTag())) {
				banner = pager.getChildAt(i);
			}
		}
		assertNotNull(banner);
		banner.performClick();
		// Robolectric records the started intent instead of launching it; getNextStartedActivity
		// takes the oldest one not yet read.
		Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("key_product_id"));

		// The panel holds the stand-in's categories: the first has three children, the built-in one.
		main.findViewById(R.id.home_bar_category).performClick();
		RecomCategoryView panel = (RecomCategoryView) main.findViewById(R.id.recom_category_view);
		ScreenTestSupport.waitFor("category panel", () -> panel.getVisibility() == View.VISIBLE);
		ExpandableListView cates = (ExpandableListView) panel.getChildAt(0);
		assertEquals(6, cates.getExpandableListAdapter().getGroupCount());
		assertEquals(3, cates.getExpandableListAdapter().getChildrenCount(0));
		cates.expandGroup(0);
		// Child 1 of group 0 is turned into its flat list position, which counts group rows and
		// expanded children, before the click. It opens category 12.
		cates.performItemClick(null, cates.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent category = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductCategoryActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("12", category.getStringExtra("extra_key_category_id"));
		// A second tap on the same bar button closes the panel.
		main.findViewById(R.id.home_bar_category).performClick();
		ScreenTestSupport.waitFor("panel closed", () -> panel.getVisibility() == View.GONE);

		// Pulling the list down loads the store's current data.
		JSONArray products = mServer.store().getJSONArray("products");
		// Edits the store object in place, and the app sees the change only once the pull reloads.
		products.getJSONObject(0).put("name", "红富士苹果 1kg");
		pullDown(pull);
		// Polls until the first product at position 1 shows the new name.
		ScreenTestSupport.waitFor("refreshed list", () ->
				"红富士苹果 1kg".equals(((RecommendBean) list.getItemAtPosition(1)).getProducts().get(0).getName()));
	}

	@Test
	public void aCategoryWithoutANameLeavesTheOnesAfterItInThePanel() throws Exception {
		JSONArray categories = mServer.store().getJSONArray("categories");
		// Builds a new array of the first category, then an object with only id 7, then the
		// remaining categories, so the nameless one sits second.
		JSONArray withNameless = new JSONArray().put(categories.get(0)).put(new JSONObject().put("id", "7"));
		for (int i = 1; i < categories.length(); i++) {
			withNameless.put(categories.get(i));
		}
		mServer.store().put("categories", withNameless);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((DuduPullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
		ScreenTestSupport.waitFor("recommendations", () -> list.getCount() == 7);

		main.findViewById(R.id.home_bar_category).performClick();
		RecomCategoryView panel = (RecomCategoryView) main.findViewById(R.id.recom_category_view);
		ScreenTestSupport.waitFor("category panel", () -> panel.getVisibility() == View.VISIBLE);
		ExpandableListView cates = (ExpandableListView) panel.getChildAt(0);
		// There are still six groups, with 母婴用品/玩具 last at index 5: the nameless entry is left out
		// and the ones after it are kept.
		assertEquals(6, cates.getExpandableListAdapter().getGroupCount());
		assertEquals("母婴用品/玩具", ((CategoryBean) cates.getExpandableListAdapter().getGroup(5)).getName());
	}

	private static void pullDown(View view) {
		// Every event shares downTime t, and its eventTime offset follows its y value, so the drag
		// spans 1000 ms.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Down at y 100 in the middle column, then a move every 50 px from 150 to 900 (16 moves),
		// then up at 900: an 800 px downward drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int y = 150; y <= 900; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
	}
}
