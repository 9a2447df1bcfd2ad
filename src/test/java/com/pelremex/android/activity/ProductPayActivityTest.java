/*
 * Exercises the checkout screen against ShopServer with a logged-in session. Each test creates an
 * order through ScreenTestSupport, and openPay opens ProductPayActivity on it and waits until the
 * prepay amounts are filled in. The tests cover the required pickup time and its linked date and
 * time wheels, Alipay and WeChat answers that leave the order unpaid, and an Alipay "paid" answer
 * that counts only once server polling reports the order paid. A last test covers a pay reply
 * without payment info. tearDown clears PayTask's static paid answer so the next test doesn't
 * inherit it, then logs out.
 */
package com.pelremex.android.activity;

import static com.pelremex.android.ScreenTestSupport.clickDialog;
import static com.pelremex.android.ScreenTestSupport.createOrder;
import static com.pelremex.android.ScreenTestSupport.find;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.startedActivity;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.alipay.sdk.app.PayTask;
import com.lee.android.ui.WheelView;
import com.pelremex.android.R;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.biz.service.PayService;
import com.pelremex.android.wxapi.WXPayEntryActivity;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductPayActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		// login hands back the server it was given, so starting and logging in chain into one
		// assignment.
		mServer = login(ShopServer.start());
	}

	@After
	public void tearDown() {
		PayTask.setAnswerPaidForTest(false);
		logout(mServer);
	}

	@Test
	public void checkoutShowsPrepayTakesADeliveryTimeAndSaysWhenThePayAppAnswersUnpaid() throws Exception {
		ResultSupport order = createOrder();
		ProductPayActivity pay = openPay(order);
		assertEquals("¥17.60", text(pay, R.id.pay_total_price_text));
		assertEquals("¥0.00", text(pay, R.id.pay_send_price_text));
		assertEquals("支付宝", text(pay, R.id.name_zhifubao));
		assertEquals("收货时现金支付", text(pay, R.id.desc_cash));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_type_weixin).getVisibility());

		// 自提订单要先选取货时间
		pay.findViewById(R.id.pay_type_zhifubao).performClick();
		pay.findViewById(R.id.pay_do_pay).performClick();
		// For a pickup order, paying without a chosen time only raises this toast; no payment
		// starts.
		assertEquals("请选择取货时间", ShadowToast.getTextOfLatestToast());

		// 日期在前，时段跟着日期变：最后一天是明天，9点起
		pay.findViewById(R.id.product_send_type_layout).performClick();
		ShadowLooper.idleMainLooper();
		WheelView dates = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.deliver_date_wheel);
		WheelView times = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.deliver_time_wheel);
		// The last date is tomorrow, and its slots start at 9:00, hourly.
		dates.setSelection(dates.getAdapter().getCount() - 1);
		// The time wheel refills only after the date change has run on the main looper, so its
		// count is read after idling.
		ShadowLooper.idleMainLooper();
		assertEquals(13, times.getAdapter().getCount());
		// Index 1 is the second hourly slot from 9:00, that is 10:00-11:00, which the label below
		// confirms.
		times.setSelection(1);
		ShadowLooper.idleMainLooper();
		clickDialog(true);
		assertEquals("明天  10:00-11:00", text(pay, R.id.product_send_text));

		// 支付宝替身答未支付
		pay.findViewById(R.id.pay_do_pay).performClick();
		waitFor("alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject stored = find(mServer.store().getJSONArray("orders"), "id", (String) order.getModel("orderid"));
		// Status 0 shows the order still unpaid; paytype 2 and the delivery time were stored when
		// the Alipay row was used.
		assertEquals(0, stored.getInt("status"));
		assertEquals(2, stored.getInt("paytype"));
		assertEquals("明天  10:00-11:00", stored.getString("deliver_time"));

		// 微信替身答未支付（用户取消），结果页关闭，订单仍待付款
		pay.findViewById(R.id.pay_type_weixin).performClick();
		// The pay type rows are exclusive: picking WeChat unchecks Alipay.
		assertFalse(((android.widget.CheckBox) pay.findViewById(R.id.pay_checkbox_zhifubao)).isChecked());
		pay.findViewById(R.id.pay_do_pay).performClick();
		// The WeChat answer arrives through WXPayEntryActivity. It toasts, then closes itself and
		// leaves the pay screen open.
		WXPayEntryActivity result = startedActivity(WXPayEntryActivity.class);
		assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
		assertFalse(pay.isFinishing());
		assertEquals(0, find(mServer.store().getJSONArray("orders"), "id", (String) order.getModel("orderid")).getInt("status"));
	}

	@Test
	public void alipayPaidIsCheckedWithTheServerUntilItSaysPaid() throws Exception {
		PayTask.setAnswerPaidForTest(true);
		ResultSupport order = createOrder();
		String orderId = (String) order.getModel("orderid");
		ProductPayActivity pay = openPay(order);
		pay.findViewById(R.id.product_send_type_layout).performClick();
		ShadowLooper.idleMainLooper();
		clickDialog(true);
		pay.findViewById(R.id.pay_type_zhifubao).performClick();
		pay.findViewById(R.id.pay_do_pay).performClick();
		AlipayEntryActivity entry = startedActivity(AlipayEntryActivity.class);

		// 服务器还没收到支付通知：继续等待查询
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertFalse(entry.isFinishing());
		// The server knows the payment by the order number prefixed with "T"; true means it marked
		// that order paid.
		assertTrue(mServer.pay("T" + order.getModel("orderno")));
		// 10秒后再查，服务器答已支付
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor("ispayed", entry::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertEquals(1, find(mServer.store().getJSONArray("orders"), "id", orderId).getInt("status"));
	}

	@Test
	public void payAnswerWithoutPayInfoLeavesThePayScreenAsItWas() throws Exception {
		ResultSupport order = createOrder();
		ProductPayActivity pay = openPay(order);
		final boolean[] handled = {false};
		// 余额接口答成功，但没有支付信息
		new PayService(pay).doPay(pay, "https://gateway.shop.example/app/my/balance", null,
				(String) order.getModel("orderid"), (String) order.getModel("orderno"), 2, null, () -> handled[0] = true);
		// The pay steps are done once the main looper is idle and no worker thread named with the
		// "lee_thread_" prefix is left alive.
		waitFor("the pay steps", () -> shadowOf(Looper.getMainLooper()).isIdle() && Thread.getAllStackTraces().keySet()
				.stream().noneMatch(thread -> thread.getName().startsWith("lee_thread_")));
		assertFalse(handled[0]);
		assertFalse(pay.isFinishing());
	}

	private ProductPayActivity openPay(ResultSupport order) throws Exception {
		ProductPayActivity.openProductPayActivity(RuntimeEnvironment.getApplication(),
				(String) order.getModel("orderid"), (String) order.getModel("orderno"), "1");
		final ProductPayActivity pay = startedActivity(ProductPayActivity.class);
		// The cash amount text is empty until the prepay reply has been applied.
		waitFor("prepay", () -> text(pay, R.id.pay_cash_number_text).length() > 0);
		return pay;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
