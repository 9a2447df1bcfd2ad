/*
 * Pays an order in cash through the screens on a logged-in server. The path runs from order detail
 * to ProductPayActivity to ProductCashPayActivity. That screen refuses to pay without an SMS code,
 * sends a code that the test reads from the server's sms store, and on success closes all three
 * screens and sets the order's status. The second test opens the cash screen directly, stops the
 * server and expects an error toast with the screen left open.
 */
package com.pelremex.android.activity;

import static com.pelremex.android.ScreenTestSupport.PHONE;
import static com.pelremex.android.ScreenTestSupport.clickDialog;
import static com.pelremex.android.ScreenTestSupport.createOrder;
import static com.pelremex.android.ScreenTestSupport.httpsOnly;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.startedActivity;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.pelremex.android.R;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductCashPayActivityTest {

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
	public void cashPayNeedsTheSmsCodeAndClosesTheOrderDetail() throws Exception {
		httpsOnly();
		final String orderId = (String) createOrder().getModel("orderid");
		OrderDetailActivity.openOrderDetailActivity(RuntimeEnvironment.getApplication(), orderId);
		final OrderDetailActivity detail = startedActivity(OrderDetailActivity.class);
		// The pay bar shows only once the unpaid order has loaded.
		waitFor("order detail", () -> detail.findViewById(R.id.order_confirm_layout).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.order_confirm_text).performClick();
		final ProductPayActivity pay = startedActivity(ProductPayActivity.class);
		// A non-empty cash amount marks the prepay answer as received.
		waitFor("prepay", () -> ((TextView) pay.findViewById(R.id.pay_cash_number_text)).length() > 0);
		pay.findViewById(R.id.product_send_type_layout).performClick();
		ShadowLooper.idleMainLooper();
		// Confirms the delivery-type dialog opened just above before cash payment is chosen.
		clickDialog(true);
		pay.findViewById(R.id.pay_type_cash).performClick();
		pay.findViewById(R.id.pay_do_pay).performClick();
		final ProductCashPayActivity cash = startedActivity(ProductCashPayActivity.class);
		assertEquals("¥17.60", ((TextView) cash.findViewById(R.id.total_price_text)).getText().toString());
		// The balance of 25.00 covers the total of 17.60.
		assertEquals("¥25.00", ((TextView) cash.findViewById(R.id.balance_text)).getText().toString());
		// 手机号来自登录，输入框隐藏
		assertEquals(View.GONE, cash.findViewById(R.id.phone_number).getVisibility());

		cash.findViewById(R.id.confirm_pay).performClick();
		// With no code entered, the tap only shows this toast.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		final JSONObject sms = mServer.store().getJSONObject("sms");
		// The code stored at login is remembered, so a changed value shows that a new code was
		// sent.
		final String loginCode = sms.optString(PHONE);
		cash.findViewById(R.id.fetch_verify_code).performClick();
		waitFor("sms code", () -> !loginCode.equals(sms.optString(PHONE)));
		// While the countdown runs, the fetch button is disabled and shows the remaining seconds.
		assertTrue(((TextView) cash.findViewById(R.id.fetch_verify_code)).getText().toString().endsWith("秒后重新获取"));
		assertFalse(cash.findViewById(R.id.fetch_verify_code).isEnabled());

		((EditText) cash.findViewById(R.id.verify_code)).setText(sms.getString(PHONE));
		cash.findViewById(R.id.confirm_pay).performClick();
		waitFor("cash pay", cash::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// A successful payment also finishes the order detail and pay screens opened before it.
		assertTrue(detail.isFinishing());
		assertTrue(pay.isFinishing());
		// Index 2 is the order made by createOrder only while the store starts with two orders.
		assertEquals(5, mServer.store().getJSONArray("orders").getJSONObject(2).getInt("status"));
	}

	@Test
	public void cashPaySaysWhenTheServerCannotBeReached() throws Exception {
		String orderId = (String) createOrder().getModel("orderid");
		// The arguments repeat what the first test reached through the screens: deliver type "1",
		// total 17.60, balance 25.00.
		ProductCashPayActivity.startProductCashPayActivity(RuntimeEnvironment.getApplication(), orderId, "1", "17.60", true, "25.00");
		final ProductCashPayActivity cash = startedActivity(ProductCashPayActivity.class);
		((EditText) cash.findViewById(R.id.verify_code)).setText("123456");
		// The server is stopped after the code is entered, so only the pay request meets the dead
		// server.
		mServer.stop();
		cash.findViewById(R.id.confirm_pay).performClick();
		waitFor("the error", () -> "网络不给力，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cash.isFinishing());
	}
}
