/*
 * Robolectric screen test for the cart tab of MainActivity, run against a ShopServer that setUp
 * starts with a logged-in user. The first test fills the ProductDataManager singleton, then opens
 * the tab through openCart. It drives row buttons, confirm dialogs and the checkout button,
 * reading prices from the views and the created order from the server's store. The singleton is
 * released both before and after each test, so a cart never carries over from one test to the
 * next.
 */
package com.pelremex.android.activity.home;

import static com.pelremex.android.ScreenTestSupport.clickDialog;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.startedActivity;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.pelremex.android.R;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.ProductPayActivity;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeCartTabStateTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = login(ShopServer.start());
		// Released after login, so each test starts with an empty cart whatever an earlier test
		// left in the singleton.
		ProductDataManager.release();
	}

	@After
	public void tearDown() {
		ProductDataManager.release();
		logout(mServer);
	}

	@Test
	public void cartListsCountsAndTotalFollowsChangesAndCheckoutOpensThePayScreen() throws Exception {
		ProductDataManager cart = ProductDataManager.getInstance();
		cart.addProductToCart(product("1001", "红富士苹果 500g", "8.80", 2));
		cart.addProductToCart(product("1002", "砀山梨 1kg", "9.90", 1));
		final MainActivity main = openCart();
		// The total is 2 × 8.80 + 1 × 9.90 = 27.50, and it is polled until the cart screen shows
		// it.
		waitFor("cart check", () -> "¥27.50".equals(text(main, R.id.cart_cash_number_text)));
		ListView list = (ListView) main.findViewById(R.id.cart_list_view);
		// Product rows start at child 1: the apple, added first, is child 1 and the pear is child
		// 2.
		View apple = list.getChildAt(1);
		assertEquals("红富士苹果 500g", ((TextView) apple.findViewById(R.id.cart_product_name)).getText().toString());
		assertEquals("2", ((TextView) apple.findViewById(R.id.cart_product_number)).getText().toString());

		apple.findViewById(R.id.cart_product_increase).performClick();
		// One more apple gives 3 × 8.80 + 9.90 = 36.30.
		waitFor("three apples", () -> "¥36.30".equals(text(main, R.id.cart_cash_number_text)));
		assertEquals("¥36.30", text(main, R.id.cart_total_price_text));

		// 最后一个梨减掉前先确认
		list.getChildAt(2).findViewById(R.id.cart_product_reduce).performClick();
		clickDialog(true);
		// Accepting removes the pear, so 36.30 − 9.90 = 26.40 and one product line is left.
		waitFor("pear removed", () -> "¥26.40".equals(text(main, R.id.cart_cash_number_text)));
		assertEquals(1, cart.getProductInCartCount());

		// 选门店自提，结算：查价、下单、进支付页
		main.findViewById(R.id.cart_product_send_type_layout).performClick();
		// Lets the click's posted work run, so the delivery choice dialog exists before
		// clickDialog answers it.
		ShadowLooper.idleMainLooper();
		clickDialog(true);
		assertEquals("门店自提", text(main, R.id.cart_product_send_text));
		main.findViewById(R.id.cart_confirm_text).performClick();
		// Confirming creates the order on the server before the pay screen starts, so the store's
		// last order is this one.
		ProductPayActivity pay = startedActivity(ProductPayActivity.class);
		assertEquals("¥26.40", text(pay, R.id.pay_cash_number_text));
		JSONArray orders = mServer.store().getJSONArray("orders");
		JSONObject created = orders.getJSONObject(orders.length() - 1);
		// deliver_type "1" is the store pickup chosen above, and the single line carries the three
		// apples.
		assertEquals("1", created.getString("deliver_type"));
		assertEquals(3, created.getJSONArray("products").getJSONObject(0).getInt("amount"));
	}

	@Test
	public void anEmptyCartShowsItsEmptyState() throws Exception {
		MainActivity main = openCart();
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_empty_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cart_list_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.cart_confirm_layout).getVisibility());
	}

	private static MainActivity openCart() {
		// Builds and fully starts MainActivity, switches to the cart tab with the static
		// selectTab, and idles the main looper so the switch is done before the caller reads
		// views.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.selectTab(HomeTabHostView.TAG_CART);
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static ProductBean product(String id, String name, String price, int count) {
		ProductBean product = new ProductBean();
		product.setId(id);
		product.setName(name);
		product.setPrice(price);
		product.setCount(count);
		return product;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
