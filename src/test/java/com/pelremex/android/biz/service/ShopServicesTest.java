/*
 * Robolectric tests of the app's services against a ShopServer that is started for each test and
 * stopped in tearDown. Calls run through off, which keeps them away from the main thread and hands
 * a thrown ServiceException on as the cause of an ExecutionException. The tests check the server's
 * error text and the network failure text. They also check that calls carrying the session still
 * succeed when only https is allowed.
 */
package com.pelremex.android.biz.service;

import static com.pelremex.android.ScreenTestSupport.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.ExecutionException;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelremex.android.AppContext;
import com.pelremex.android.ScreenTestSupport;
import com.pelremex.android.R;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;

import shopserver.ShopServer;

/**
 * The services' error paths: their calls go through HdHttpClient to the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopServicesTest {

	private Context mContext;
	private ShopServer mServer;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		mServer = ShopServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void errnoAnswerGivesServerMessage() throws Exception {
		// With no token the request carries no login, so the server answers 请先登录 and
		// AddressService throws it.
		AppContext.getInstance().setToken(null);
		final AddressService addressService = new AddressService(mContext);
		ExecutionException e = assertThrows(ExecutionException.class, () -> off(() -> addressService.addressList()));
		assertEquals("请先登录", ((ServiceException) e.getCause()).getMessage());
		// ProductService hands the error on in its result instead
		final ProductService productService = new ProductService(mContext);
		// Category 999 matches no top or child category on the server, so errno 2004 and its
		// message land in the result.
		ResultSupport result = off(() -> productService.searchProductByCateId("999", "0"));
		assertFalse(result.isSuccess());
		assertEquals(2004, result.getResultCode());
		assertEquals("分类不存在", result.getResultMsg());
	}

	@Test
	public void noNetworkGivesErrorNetMessage() throws Exception {
		final ProductService service = new ProductService(mContext);
		// on the main thread a request is refused, as on a device
		assertThrows(NetworkOnMainThreadException.class, () -> service.searchProductByCateId("11", "0"));
		// the stopped stand-in leaves the proxy on its closed port
		mServer.stop();
		// Off the main thread the refused connection becomes a ServiceException that carries the
		// app's error_net_message string.
		ExecutionException e = assertThrows(ExecutionException.class, () -> off(() -> service.searchProductByCateId("11", "0")));
		assertEquals(mContext.getString(R.string.error_net_message), ((ServiceException) e.getCause()).getMessage());
	}

	/** The calls that carry the session, phone numbers, addresses and SMS codes reach the stand-in over https alone. */
	@Test
	@SuppressWarnings("unchecked")
	public void sessionCallsGoOverHttps() throws Exception {
		// From here on only https is allowed, so each call below fails if it goes over plain http.
		ScreenTestSupport.httpsOnly();
		ScreenTestSupport.login(mServer);
		final AddressService addressService = new AddressService(mContext);
		List<AddressBean> addresses = (List<AddressBean>) off(() -> addressService.addressList()).getModel(AddressService.KEY_ADDRESS_LIST);
		// setHome returns the bean itself, so the changed entry is what goes back as an update.
		final AddressBean address = addresses.get(0).setHome("3号楼");
		assertTrue(off(() -> addressService.addressUpdate(address)).isSuccess());
		final String orderId = (String) ScreenTestSupport.createOrder().getModel(OrderService.KEY_ORDER_ID);
		final PayService payService = new PayService(mContext);
		// 000000 is not the code the server stored for the phone, so the answer is 验证码错误, and the
		// request had to reach the server to get it.
		assertEquals("验证码错误", off(() -> payService.doCashPay(orderId, ScreenTestSupport.PHONE, "000000")).getResultMsg());
		final CommonService commonService = new CommonService(mContext);
		assertTrue(off(() -> commonService.checkNewVersion()).isSuccess());
		ScreenTestSupport.logout(mServer);
	}
}
