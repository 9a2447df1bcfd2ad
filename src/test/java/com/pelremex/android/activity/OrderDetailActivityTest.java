/*
 * Checks OrderDetailActivity on a logged-in server for two kinds of order. Seeded order "1" is a
 * completed home delivery that shows a delivery track and no payment bar. A fresh self-pickup
 * order from createOrder is unpaid, hides the address, and opens ProductPayActivity when payment
 * is confirmed. The second test taps the list footer and expects no screen to start. The helper
 * open launches the screen through its static starter and waits until the order id is filled in.
 */
package com.pelremex.android.activity;

import static com.pelremex.android.ScreenTestSupport.createOrder;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.startedActivity;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.pelremex.android.R;
import com.pelremex.android.biz.result.ResultSupport;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = login(ShopServer.start());
	}

	@After
	public void tearDown() {
		logout(mServer);
	}

	@Test
	public void detailShowsHeaderProductsAndDeliverTrackAndAnUnpaidOrderOffersPayment() throws Exception {
		// 已完成的送货上门订单：配送跟踪，不能支付
		OrderDetailActivity done = open("1");
		assertEquals("已完成", text(done, R.id.order_detail_status));
		assertEquals("下单时间", text(done, R.id.order_time));
		assertEquals("2015-04-18 16:32", text(done, R.id.order_time_value));
		assertEquals("送货上门 \n2015-04-18 18:00-19:00", text(done, R.id.cart_product_send_text));
		assertTrue(text(done, R.id.cart_product_send_detail_address_text).startsWith("张三 13800138000\n北京市"));
		ListView list = (ListView) done.findViewById(R.id.order_detail_list_view);
		// Headers and footers are adapter items too; subtracting them leaves the two product rows.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first product row sits right after the header views.
		View firstProduct = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("红富士苹果 500g", ((TextView) firstProduct.findViewById(R.id.cart_product_name)).getText().toString());
		assertEquals("x2", ((TextView) firstProduct.findViewById(R.id.order_detail_product_count)).getText().toString());
		ViewGroup track = (ViewGroup) done.findViewById(R.id.order_detail_footer_deliver_linearlayout);
		assertEquals(View.VISIBLE, done.findViewById(R.id.order_detail_footer_deliver_layout).getVisibility());
		// The track holds four entries. The first is drawn in one colour and the last in another,
		// so the latest step stands out.
		assertEquals(4, track.getChildCount());
		TextView current = (TextView) track.getChildAt(0).findViewById(R.id.deliver_item_content);
		assertEquals("订单已提交", current.getText().toString());
		assertEquals(0xFFFF7200, current.getCurrentTextColor());
		assertEquals(0xFF999999, ((TextView) track.getChildAt(3).findViewById(R.id.deliver_item_content)).getCurrentTextColor());
		assertEquals(View.GONE, done.findViewById(R.id.order_confirm_layout).getVisibility());

		// 新下的自提订单待付款：金额明细和确认支付
		ResultSupport order = createOrder();
		String orderId = (String) order.getModel("orderid");
		OrderDetailActivity unpaid = open(orderId);
		assertEquals("门店自提", text(unpaid, R.id.cart_product_send_text));
		assertEquals(View.GONE, unpaid.findViewById(R.id.product_send_address_layout).getVisibility());
		// The same 17.60 appears as the total and as the amount in the payment bar.
		assertEquals("17.60", text(unpaid, R.id.cart_total_price_text));
		assertEquals(View.GONE, unpaid.findViewById(R.id.order_detail_footer_deliver_layout).getVisibility());
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.order_confirm_layout).getVisibility());
		assertEquals("17.60", text(unpaid, R.id.order_cash_number_text));
		unpaid.findViewById(R.id.order_confirm_text).performClick();
		// The activity is started from the application context, so the next started intent is read
		// from the application's shadow.
		Intent pay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProductPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderId, pay.getStringExtra("key_order_id"));
		// For this self-pickup order the deliver type passed on is "1".
		assertEquals("1", pay.getStringExtra("key_deliver_type"));
	}

	@Test
	public void tappingTheFooterUnderTheProductsOpensNothing() throws Exception {
		OrderDetailActivity done = open("1");
		ListView list = (ListView) done.findViewById(R.id.order_detail_list_view);
		// The last adapter position is the footer; a view is built for it so the click reaches the
		// listener as a real row would.
		int footer = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(footer, null, list), footer, 0);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static OrderDetailActivity open(String orderId) throws Exception {
		OrderDetailActivity.openOrderDetailActivity(RuntimeEnvironment.getApplication(), orderId);
		final OrderDetailActivity detail = startedActivity(OrderDetailActivity.class);
		// The order id text is filled only after the detail has loaded, so a non-empty id marks
		// the end of loading.
		waitFor("order detail", () -> text(detail, R.id.order_detail_id).length() > 0);
		assertEquals(orderId, text(detail, R.id.order_detail_id));
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
