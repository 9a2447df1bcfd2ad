/*
 * Runs a WeChat recharge end to end against a logged-in ShopServer. The test picks the 100元
 * option, opens the pay dialog and taps WeChat pay. It then checks that WXPayEntryActivity stays
 * open until the server records the payment, and that BalanceActivity afterwards shows the raised
 * balance. setUp logs in and tearDown logs out of the same server, and tearDown also turns off the
 * paid answer from WXAPIFactory.
 */
package com.pelremex.android.activity;

import static com.pelremex.android.ScreenTestSupport.httpsOnly;
import static com.pelremex.android.ScreenTestSupport.login;
import static com.pelremex.android.ScreenTestSupport.logout;
import static com.pelremex.android.ScreenTestSupport.startedActivity;
import static com.pelremex.android.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.pelremex.android.R;
import com.pelremex.android.ui.ChongZhiPayDialog;
import com.pelremex.android.ui.DuduPullToRefreshListView;
import com.pelremex.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ChongZhiActivityTest {

	private ShopServer mServer;

	@Before
	public void setUp() throws Exception {
		// login returns the started server; keeping that instance lets tearDown log out of the
		// same one.
		mServer = login(ShopServer.start());
	}

	@After
	public void tearDown() {
		// Reset before logout, so a failure in the middle of the test still leaves the default
		// answer for the next test.
		WXAPIFactory.setAnswerPaidForTest(false);
		logout(mServer);
	}

	@Test
	public void rechargePaidByWeChatIsConfirmedAndTheBalanceShowsIt() throws Exception {
		// With this set, WeChat reports the payment as made, which sends WXPayEntryActivity to ask
		// the server.
		WXAPIFactory.setAnswerPaidForTest(true);
		httpsOnly();
		ChongZhiActivity chongzhi = Robolectric.buildActivity(ChongZhiActivity.class).setup().get();
		final ListView list = ((DuduPullToRefreshListView) chongzhi.findViewById(R.id.chongzhi_pull_refresh_list_view))
				.getRefreshableView();
		// Rows arrive asynchronously, so this waits until enough rows exist before reading row 1.
		waitFor("recharge options", () -> list.getChildCount() >= 4);
		View option = list.getChildAt(1);
		assertEquals("100元", ((TextView) option.findViewById(R.id.my_recharge_word)).getText().toString());
		assertEquals("¥100.00", ((TextView) option.findViewById(R.id.my_recharge_price2)).getText().toString());

		// Position 1 matches the view read above, so the click selects the 100元 option checked
		// just before.
		list.performItemClick(option, 1, 0);
		// The dialog appears only after the prepay call returns.
		waitFor("prepay", () -> ShadowDialog.getLatestDialog() instanceof ChongZhiPayDialog);
		Dialog payDialog = ShadowDialog.getLatestDialog();
		assertEquals("¥100.00", ((TextView) payDialog.findViewById(R.id.chongzhi_price)).getText().toString());
		payDialog.findViewById(R.id.chongzhi_weixin_pay).performClick();
		WXPayEntryActivity result = startedActivity(WXPayEntryActivity.class);

		// 微信答已支付，服务器还没收到通知：继续查询；通知到了以后10秒再查
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertFalse(result.isFinishing());
		// Index 0 is this test's recharge only while it is the first record in the store's
		// recharges array.
		String tradeNo = mServer.store().getJSONArray("recharges").getJSONObject(0).getString("trade_no");
		assertTrue(mServer.pay(tradeNo));
		// Advancing the looper clock by 10 seconds runs the delayed recheck without waiting for it
		// in real time.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor("ispayed", result::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

		final BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		// 130.00 is the balance expected after the 100 recharge, so the new balance must come from
		// the server.
		waitFor("balance", () -> "130.00".equals(((TextView) balance.findViewById(R.id.balance_value)).getText().toString()));
	}
}
