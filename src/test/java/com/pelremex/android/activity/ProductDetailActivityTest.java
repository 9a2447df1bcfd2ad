/*
 * Drives the product detail screen under Robolectric. Each test gets a fresh ShopServer, a
 * released ProductDataManager and a logged-in session. The first test opens detail from the home
 * recommendations and changes the quantity. It then checks that adding closes the screen, stores
 * the count in ProductDataManager and redraws the quantity badge in the home list and in a
 * category grid that was opened earlier. The second test opens detail from a ProductBean that
 * already carries a count, and checks that the cart still receives one.
 */
package com.pelremex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.ui.DuduPullToRefreshGridView;
import com.pelremex.android.ui.DuduPullToRefreshListView;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = ShopServer.start();
		// ProductDataManager is reached through a shared instance, so it is released before each
		// login; the counts asserted below must not carry anything from another test run in the
		// same process.
		ProductDataManager.release();
		ScreenTestSupport.login(mServer);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void choosingAQuantityAndAddingPutsItInTheCartAndTheListsShowIt() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView home = ((DuduPullToRefreshListView) main.findViewById(R.id.home_listview)).getRefreshableView();
		// Row 1 of the home list is read below for its product grid, so the wait needs more than
		// one row both counted and laid out as a child view.
		ScreenTestSupport.waitFor("recommendations", () -> home.getCount() > 1 && home.getChildCount() > 1);
		Intent intent = new Intent();
		// The category screen is built before anything is added, so its grid is already drawn and
		// must update in place when the cart changes.
		ProductCategoryActivity.setIntent(RuntimeEnvironment.getApplication(), intent, "11");
		ProductCategoryActivity category = Robolectric.buildActivity(ProductCategoryActivity.class, intent).setup().get();
		final GridView grid = ((DuduPullToRefreshGridView) category.findViewById(R.id.product_pull_refresh_gridview))
				.getRefreshableView();
		ScreenTestSupport.waitFor("category products", () -> grid.getChildCount() > 0);

		// Product 1001 is the first of the first home category.
		GridView homeGrid = (GridView) home.getChildAt(1).findViewById(R.id.product_gridview);
		// Position 0 of the first home category's grid is product 1001, whose page opens next.
		homeGrid.performItemClick(homeGrid.getChildAt(0), 0, 0);
		final ProductDetailActivity detail = ScreenTestSupport.startedActivity(ProductDetailActivity.class);
		final TextView add = (TextView) detail.findViewById(R.id.btn_do_add_to_cart);
		// The add button is enabled only after the product has loaded, so its enabled state serves
		// as the ready signal.
		ScreenTestSupport.waitFor("product detail", () -> add.isEnabled());
		assertEquals("红富士苹果 500g", ((TextView) detail.findViewById(R.id.product_detail_name)).getText().toString());
		assertEquals("嘟嘟便利店", ((TextView) detail.findViewById(R.id.product_detail_shop_name)).getText().toString());

		// Trace of the quantity: it starts at 1 (as the second test shows), two increments give 3,
		// and one decrement gives 2.
		detail.findViewById(R.id.btn_add_to_cart).performClick();
		detail.findViewById(R.id.btn_add_to_cart).performClick();
		detail.findViewById(R.id.btn_reduce_from_cart).performClick();
		assertEquals("2", ((TextView) detail.findViewById(R.id.product_number_in_cart)).getText().toString());
		add.performClick();
		assertTrue(detail.isFinishing());
		// The confirmed quantity is the count stored for product 1001, not an increment of one.
		assertEquals(2, ProductDataManager.getInstance().findProductById("1001").getCount());

		// The always-true condition only serves as the pause named "lists redrawn" before the
		// badges are read.
		ScreenTestSupport.waitFor("lists redrawn", () -> true);
		TextView homeNum = (TextView) ((GridView) home.getChildAt(1).findViewById(R.id.product_gridview))
				.getChildAt(0).findViewById(R.id.product_num);
		assertEquals(View.VISIBLE, homeNum.getVisibility());
		assertEquals("2", homeNum.getText().toString());
		TextView categoryNum = (TextView) grid.getChildAt(0).findViewById(R.id.product_num);
		assertEquals(View.VISIBLE, categoryNum.getVisibility());
		assertEquals("2", categoryNum.getText().toString());
		// The category's second product was never added, so its badge stays hidden.
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.product_num).getVisibility());
	}

	@Test
	public void aProductOpenedFromAnOrderRowAndAddedAsShownGoesInTheCartOnce() throws Exception {
		// An order's row hands over the product with the amount ordered.
		ProductBean ordered = new ProductBean();
		ordered.setId("1002");
		ordered.setCount(2);
		// The bean carries a count of 2, yet the detail screen shows 1 and the cart receives 1.
		ProductDetailActivity.openProductDetailActivity(RuntimeEnvironment.getApplication(), ordered);
		ProductDetailActivity detail = ScreenTestSupport.startedActivity(ProductDetailActivity.class);
		final TextView add = (TextView) detail.findViewById(R.id.btn_do_add_to_cart);
		ScreenTestSupport.waitFor("product detail", () -> add.isEnabled());
		assertEquals("1", ((TextView) detail.findViewById(R.id.product_number_in_cart)).getText().toString());
		add.performClick();
		assertTrue(detail.isFinishing());
		assertEquals(1, ProductDataManager.getInstance().findProductById("1002").getCount());
	}
}
