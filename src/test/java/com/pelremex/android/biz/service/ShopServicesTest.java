package com.pelremex.android.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelremex.android.AppContext;
import com.pelremex.android.R;
import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.OrderBean;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.utils.AccountManager;
import com.pelremex.android.utils.DuduAccountManager;

import shopserver.ShopServer;

/**
 * The services' calls go through HdHttpClient to the running shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopServicesTest {

	private static final String PHONE = "13900139000";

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

	@SuppressWarnings("unchecked")
	@Test
	public void productListPagesOnByLastId() throws Exception {
		final ProductService service = new ProductService(mContext);
		try {
			service.searchProductByCateId("11", "0");
			fail("a request on the main thread must be refused");
		} catch (NetworkOnMainThreadException expected) {
		}

		ResultSupport first = off(() -> service.searchProductByCateId("11", "0"));
		List<ProductBean> page1 = (List<ProductBean>) first.getModel(ProductService.KEY_PRODUCT_LIST);
		assertEquals(30, page1.size());
		assertEquals(1, first.getModel(ProductService.KEY_PRODUCT_HASMORE));
		assertEquals("生鲜食品", first.getModel(ProductService.KEY_PRODUCT_CATENAME));
		String lastId = (String) first.getModel(ProductService.KEY_PRODUCT_LASTID);
		assertEquals(page1.get(29).getId(), lastId);

		ResultSupport second = off(() -> service.searchProductByCateId("11", lastId));
		List<ProductBean> page2 = (List<ProductBean>) second.getModel(ProductService.KEY_PRODUCT_LIST);
		assertEquals(5, page2.size());
		assertEquals(0, second.getModel(ProductService.KEY_PRODUCT_HASMORE));
		assertTrue(Long.parseLong(page2.get(0).getId()) > Long.parseLong(lastId));
		JSONObject stored = find("products", "id", page2.get(0).getId());
		assertEquals(stored.getString("name"), page2.get(0).getName());

		final RecomService recom = new RecomService(mContext);
		List<?> cates = (List<?>) off(() -> recom.requsetRecomData()).getModel(RecomService.KEY_CATES);
		assertEquals(mServer.store().getJSONArray("categories").length(), cates.size());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void smsLoginSessionIsKeptAndAddressesFollowIt() throws Exception {
		final boolean[] changed = new boolean[2];
		AccountManager.AccountStatusChangedListener listener = (oldStatus, newStatus) -> {
			changed[0] = oldStatus;
			changed[1] = newStatus;
		};
		DuduAccountManager account = DuduAccountManager.getInstance();
		account.addLoginStatusChangedListener(listener);
		try {
			login();
			assertTrue(account.isLogin());
			JSONObject user = find("users", "phone", PHONE);
			assertEquals(user.getString("uid"), account.getSession("account_uid"));
			assertEquals(user.getString("token"), account.getSession("account_token"));
			assertEquals(Arrays.asList(false, true), Arrays.asList(changed[0], changed[1]));
			final CommonService common = new CommonService(mContext);
			assertEquals(user.getString("balance"), off(() -> common.balance()).getModel("balance"));

			final AddressService service = new AddressService(mContext);
			final AddressBean address = new AddressBean().setName("李四").setPhoneNumber(PHONE)
					.setProvince("北京市").setCity("北京市").setDistrict("海淀区").setBlockId("101").setBlock("中关村小区")
					.setHome("1号楼101");
			AddressBean added = (AddressBean) off(() -> service.addressAdd(address)).getModel(AddressService.KEY_ADDRESS);
			assertEquals("李四", added.getName());
			assertTrue(idsOf((List<AddressBean>) off(() -> service.addressList()).getModel(AddressService.KEY_ADDRESS_LIST))
					.contains(added.getId()));

			off(() -> service.addressDelete(added.getId()));
			assertFalse(idsOf((List<AddressBean>) off(() -> service.addressList()).getModel(AddressService.KEY_ADDRESS_LIST))
					.contains(added.getId()));

			account.logout();
			assertFalse(account.isLogin());
			assertEquals(Arrays.asList(true, false), Arrays.asList(changed[0], changed[1]));
		} finally {
			account.removeLoginStatusChangedListener(listener);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void orderFromCartCheckIsListedThenDeleted() throws Exception {
		login();
		final OrderService service = new OrderService(mContext);
		ProductBean product = new ProductBean();
		product.setId("1001");
		product.setPrice(find("products", "id", "1001").getString("price"));
		product.setCount(2);
		final List<ProductBean> cart = Arrays.asList(product);

		ResultSupport check = off(() -> service.cartCheck("1", "", cart));
		String needPay = (String) check.getModel(OrderService.KEY_NEED_PAY);
		ResultSupport created = off(() -> service.createOrder("1", "", cart));
		assertTrue(created.isSuccess());
		String orderId = (String) created.getModel(OrderService.KEY_ORDER_ID);
		assertEquals(needPay, created.getModel(OrderService.KEY_NEED_PAY));
		final PayService pay = new PayService(mContext);
		OrderPayBean prepay = (OrderPayBean) off(() -> pay.prePay(orderId)).getModel(PayService.KEY_ORDER_PREPAY);
		assertEquals(needPay, prepay.getNeedPay());

		List<OrderBean> orders = (List<OrderBean>) off(() -> service.listOrders("-1", "0")).getModel(OrderService.KEY_ORDER_LIST);
		OrderBean listed = orders.get(0);
		assertEquals(orderId, listed.getId());
		assertEquals(needPay, listed.getNeedPay());
		assertEquals(2, listed.getProducts().get(0).getCount());
		assertTrue(listed.canDeleted());

		assertEquals(0, off(() -> service.deleteOrder(orderId)).getResultCode());
		orders = (List<OrderBean>) off(() -> service.listOrders("-1", "0")).getModel(OrderService.KEY_ORDER_LIST);
		assertTrue(orders.isEmpty() || !orderId.equals(orders.get(0).getId()));
	}

	@Test
	public void errnoAnswerGivesServerMessage() throws Exception {
		AppContext.getInstance().setToken(null);
		final AddressService addressService = new AddressService(mContext);
		try {
			off(() -> addressService.addressList());
			fail("errno 1001 must be a ServiceException");
		} catch (ServiceException e) {
			assertEquals("请先登录", e.getMessage());
		}
		// ProductService hands the error on in its result instead
		final ProductService productService = new ProductService(mContext);
		ResultSupport result = off(() -> productService.searchProductByCateId("999", "0"));
		assertFalse(result.isSuccess());
		assertEquals(2004, result.getResultCode());
		assertEquals("分类不存在", result.getResultMsg());
	}

	@Test
	public void noNetworkGivesErrorNetMessage() throws Exception {
		mServer.stop();
		String port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = String.valueOf(closed.getLocalPort());
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		try {
			final ProductService service = new ProductService(mContext);
			off(() -> service.searchProductByCateId("11", "0"));
			fail("an unreachable server must be a ServiceException");
		} catch (ServiceException e) {
			assertEquals(mContext.getString(R.string.error_net_message), e.getMessage());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			mServer = ShopServer.start();
		}
	}

	/** Sends a login code to PHONE, logs in with it and keeps the session as the login screens do. */
	private void login() throws Exception {
		final LoginService service = new LoginService(mContext);
		assertEquals(0, off(() -> service.sendSms(PHONE)).getResultCode());
		final String code = mServer.store().getJSONObject("sms").getString(PHONE);
		ResultSupport result = off(() -> service.loginSubmit(PHONE, code));
		assertEquals(0, result.getResultCode());

		DuduAccountManager account = DuduAccountManager.getInstance();
		boolean before = account.isLogin();
		AppContext appContext = AppContext.getInstance();
		appContext.setToken((String) result.getModel(LoginService.KEY_TOKEN));
		appContext.setUserId((String) result.getModel(LoginService.KEY_UID));
		appContext.setUserName((String) result.getModel(LoginService.KEY_USERNAME));
		appContext.setPhone((String) result.getModel(LoginService.KEY_PHONE));
		account.notifyAllLoginStatusChangedListeners(before, true);
	}

	private JSONObject find(String collection, String key, String value) throws Exception {
		org.json.JSONArray items = mServer.store().getJSONArray(collection);
		for (int i = 0; i < items.length(); i++) {
			if (value.equals(items.getJSONObject(i).optString(key))) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static List<String> idsOf(List<AddressBean> addresses) {
		List<String> ids = new ArrayList<String>();
		for (AddressBean address : addresses) {
			ids.add(address.getId());
		}
		return ids;
	}

	/** Runs a service call on a worker thread, as the app's task chains do. */
	private static <T> T off(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task, "service-call").start();
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		}
	}
}
