/*
 * Each test starts a fresh ShopServer and clears AddressDataManager. The tests drive
 * LoginActivity, SmsLoginActivity and SettingActivity, then check the outcome in the server's JSON
 * store, in the "dudu_settings" preferences, in AppContext and in DuduAccountManager. The SMS test
 * traces the empty-phone toast, the 60-second countdown, a wrong code rejected by the server and
 * the right code closing both login screens. It also checks that the saved token and the home
 * address are updated through MainActivity's login listener.
 */
package com.pelremex.android.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.pelremex.android.AppContext;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.SettingActivity;
import com.pelremex.android.biz.AddressDataManager;
import com.pelremex.android.biz.bean.SettingItemBean;
import com.pelremex.android.utils.DuduAccountManager;

import shopserver.ShopServer;

/**
 * Logging in by SMS code and by WeChat, and out from the settings, against the shop server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/**
	 * The same number is used to fetch the code, to find the SMS the server sent and to find the
	 * created user.
	 */
	private static final String PHONE = "13800138000";

	private ShopServer mServer;

	@Before
	public void setUp() {
		mServer = ShopServer.start();
		// Addresses are cleared so the home address shown after login can only come from the
		// server's reply.
		AddressDataManager.clear();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.settle();
		mServer.stop();
	}

	@Test
	public void smsLoginCountsDownLogsInAndKeepsTheSession() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Main is built first so its home tab is already listening when the login completes.
		TextView homeAddress = main.findViewById(R.id.home_address);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_phone_number).performClick();
		SmsLoginActivity sms = ScreenTestSupport.startedActivity(SmsLoginActivity.class);
		EditText phone = sms.findViewById(R.id.phone_number);
		EditText code = sms.findViewById(R.id.verify_code);
		TextView fetch = sms.findViewById(R.id.fetch_verify_code);

		phone.setText("");
		fetch.performClick();
		// An empty number is refused locally with a toast.
		assertEquals("请输入手机号码", ScreenTestSupport.toast());
		phone.setText(PHONE);
		fetch.performClick();
		// Idling lets the countdown start: the button is disabled and shows 60 seconds.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fetch.isEnabled());
		assertEquals("60秒后重新获取", fetch.getText().toString());
		// One second of looper time moves the countdown from 60 to 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", fetch.getText().toString());

		JSONObject codes = mServer.store().getJSONObject("sms");
		ScreenTestSupport.waitFor("the SMS code", () -> codes.has(PHONE));
		String sent = codes.optString(PHONE);
		// The wrong code keeps the first five characters and flips the sixth between '0' and '1';
		// for example 123450 becomes 123451.
		code.setText(sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
		sms.findViewById(R.id.login_confirm).performClick();
		ScreenTestSupport.waitFor("the server's message", () -> "验证码错误".equals(ScreenTestSupport.toast()));
		assertFalse(DuduAccountManager.getInstance().isLogin());

		code.setText(sent);
		sms.findViewById(R.id.login_confirm).performClick();
		ScreenTestSupport.waitFor("login", sms::isFinishing);
		assertTrue(login.isFinishing());
		String token = ScreenTestSupport.find(mServer.store().getJSONArray("users"), "phone", PHONE).getString("token");
		// The token the server assigned to this phone must be the one saved in the preferences.
		assertEquals(token, RuntimeEnvironment.getApplication()
				.getSharedPreferences("dudu_settings", Context.MODE_PRIVATE).getString("token", null));
		// the home tab listens for logins and shows the account's default address
		ScreenTestSupport.waitFor("the home address", () -> "中关村小区".equals(homeAddress.getText().toString()));
	}

	@Test
	public void smsLoginSaysWhenTheServerCannotBeReached() {
		SmsLoginActivity sms = Robolectric.buildActivity(SmsLoginActivity.class).setup().get();
		((EditText) sms.findViewById(R.id.phone_number)).setText(PHONE);
		((EditText) sms.findViewById(R.id.verify_code)).setText("123456");
		// The server stops after the fields are filled, so both requests below fail on the
		// network, not on validation.
		mServer.stop();

		sms.findViewById(R.id.fetch_verify_code).performClick();
		ScreenTestSupport.waitFor("the send error", () -> "网络不给力，请稍后再试".equals(ScreenTestSupport.toast()));
		// Resetting toasts stops the second wait from matching the first error.
		ShadowToast.reset();
		sms.findViewById(R.id.login_confirm).performClick();
		ScreenTestSupport.waitFor("the login error", () -> "网络不给力，请稍后再试".equals(ScreenTestSupport.toast()));
		assertFalse(sms.isFinishing());
	}

	@Test
	public void weixinLoginSubmitsTheSignInInfo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_weixin).performClick();
		ScreenTestSupport.waitFor("login", login::isFinishing);
		// The WeChat sign-in creates a server user under this openid, with the name and sex sent
		// in the sign-in info.
		JSONObject user = ScreenTestSupport.find(mServer.store().getJSONArray("users"), "openid", "wx-openid-0001");
		assertEquals("微信用户", user.getString("username"));
		assertEquals("1", user.getString("sex"));
		assertEquals(user.getString("token"), AppContext.getInstance().getToken());
		assertTrue(DuduAccountManager.getInstance().isLogin());
	}

	@Test
	public void logoutFromSettingsClearsTheSession() throws Exception {
		ScreenTestSupport.loginAs(mServer, "10001");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.me_item_listview);
		// The logout row is the last row of the settings list.
		int last = rows.getAdapter().getCount() - 1;
		assertEquals("退出登录", ((SettingItemBean) rows.getAdapter().getItem(last)).getText());
		ScreenTestSupport.clickRow(rows, last);
		assertEquals("确认要退出13800138000帐号吗？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_message)).getText().toString());
		// Confirming the dialog ends the session, clears the user id and closes the settings
		// screen.
		ScreenTestSupport.clickDialog(true);
		assertFalse(DuduAccountManager.getInstance().isLogin());
		assertNull(AppContext.getInstance().getUserId());
		assertTrue(settings.isFinishing());
	}
}
