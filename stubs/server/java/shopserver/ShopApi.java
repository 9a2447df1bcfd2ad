// Stand-in for the shop server behind gateway.shop.example, gateway.pelremex.com,
// gateway.shopapp.example and gateway.mall.example: the routes the app's services and web views
// call, answered from an in-memory store (loaded from stubs/server/shop-data.json) that the calls
// change. ShopServer carries the requests here.
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShopApi {

	static final String SHOP = "gateway.shop.example";
	static final String USER = "gateway.pelremex.com";
	static final String APP = "gateway.shopapp.example";
	static final String MALL = "gateway.mall.example";

	/** A reply: HTTP status, content type and body. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** An answer with errno != 0. */
	private static final class Fail extends RuntimeException {
		final int errno;

		Fail(int errno, String errmsg) {
			super(errmsg);
			this.errno = errno;
		}
	}

	private interface View {
		JSONObject of(JSONObject item) throws JSONException;
	}

	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	private final JSONObject mDb;
	private final SecureRandom mRandom = new SecureRandom();
	/** Run by hand: print each SMS code, as the phone would get it. */
	boolean mPrintSms;
	/** Parameters of the request being answered (handle is synchronized). */
	private Map<String, String> mParams;

	ShopApi(JSONObject db) {
		mDb = db;
	}

	JSONObject db() {
		return mDb;
	}

	synchronized Reply handle(String host, String path, Map<String, String> params) throws JSONException {
		mParams = params;
		boolean gateway = host.equals(SHOP) || host.equals(USER) || host.equals(APP) || host.equals(MALL);
		if (gateway && path.startsWith("/img/")) {
			return image(path);
		}
		if (gateway && path.startsWith("/page/")) {
			return page(path);
		}
		if (host.equals(SHOP) && path.startsWith("/download/") && path.endsWith(".apk")) {
			return new Reply(200, "application/vnd.android.package-archive", emptyZip());
		}
		JSONObject out;
		try {
			out = route(host + path);
		} catch (Fail f) {
			out = new JSONObject().put("errno", f.errno).put("errmsg", f.getMessage());
		}
		if (out == null) {
			return new Reply(404, "application/json; charset=utf-8",
					new JSONObject().put("errno", 404).put("errmsg", "接口不存在").toString().getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject route(String hostPath) throws JSONException {
		switch (hostPath) {
		case SHOP + "/app/common/upgrade": return upgrade();
		case SHOP + "/app/common/arealist": return ok().put("list", mDb.getJSONObject("regions"));
		case SHOP + "/app/common/update": return update();
		case SHOP + "/app/mall/scan": return scan();
		case SHOP + "/app/my/index": return myIndex();
		case SHOP + "/app/my/balance": return ok().put("balance", fmt(money(login().optString("balance"))));
		case SHOP + "/app/my/hongbao": return hongbao();
		case SHOP + "/app/my/chongzhi": return chongzhi();
		case SHOP + "/app/my/chongzhi_prepay": return chongzhiPrepay();
		case SHOP + "/app/my/chongzhi_dopay": return chongzhiDopay();
		case SHOP + "/app/my/chongzhi_ispayed": return isPayed("recharges");
		case SHOP + "/app/my/profit": return profit();
		case SHOP + "/app/my/messages": return messages();
		case SHOP + "/app/my/message_detail": return messageDetail();
		case SHOP + "/app/my/message_delete": return messageDelete();
		case SHOP + "/app/my/message_deleteall": return messageDeleteAll();
		case SHOP + "/app/my/message_allread": return messageAllRead();
		case SHOP + "/app/my/feedback": return ok().put("list", mDb.getJSONArray("feedback_types"));
		case SHOP + "/app/my/feedback_submit": return feedbackSubmit();
		case SHOP + "/app/my/helps": return helps();
		case SHOP + "/app/my/about": return about();
		case SHOP + "/api/index": return index();
		case SHOP + "/api/order/cart_check": return cartCheck();
		case SHOP + "/api/order/create": return orderCreate();
		case SHOP + "/api/order/list": return orderList();
		case SHOP + "/api/order/del": return orderDelete();
		case SHOP + "/api/order/detail": return ok().put("details", orderDetailView(myOrder(p("id"))));
		case SHOP + "/api/order/ispayed":
		case SHOP + "/mall/order/ispayed":
		case APP + "/dudu/order/ispayed": return isPayed("orders");
		case SHOP + "/dudu/order/prepay": return prepay();
		case SHOP + "/mall/order/dopay": return dopay();
		case SHOP + "/mall/order/cash_pay_sms": return sendSms();
		case SHOP + "/dudu/order/cash_pay": return cashPay();
		case SHOP + "/dudu/product/list": return productList();
		case SHOP + "/dudu/mall/search": return productSearch();
		case SHOP + "/dudu/product/detail": return productDetail();
		case USER + "/dudu/address/list": return ok().put("addresses", addresses(login()));
		case USER + "/dudu/address/add": return addressSave(null);
		case USER + "/dudu/address/update": return addressSave(myAddress(p("id")));
		case USER + "/dudu/address/del": return addressDelete();
		case USER + "/dudu/address/default": return addressDefault();
		case USER + "/dudu/common/blocklist": return blockList();
		case USER + "/dudu/user/login_sms": return sendSms();
		case USER + "/dudu/user/login_submit": return loginSubmit();
		case USER + "/dudu/user/weixin_submit": return weixinSubmit();
		default: return null;
		}
	}

	// ---- common ----

	private JSONObject upgrade() throws JSONException {
		JSONObject upgrade = mDb.getJSONObject("upgrade");
		int client = (int) num(p("versioncode"));
		// a client older than minVersion must update
		int type = client < upgrade.optInt("minVersion") ? 3 : upgrade.optInt("updateType", 1);
		return ok().put("version", upgrade.getInt("version")).put("versionName", upgrade.getString("versionName"))
				.put("updateInfo", upgrade.getString("updateInfo")).put("updateType", type)
				.put("url", "https://" + SHOP + "/download/pelremex-" + upgrade.getString("versionName") + ".apk");
	}

	private JSONObject update() throws JSONException {
		JSONObject splash = new JSONObject(mDb.getJSONObject("splash").toString());
		splash.put("url", "http://" + SHOP + "/img/splash.png");
		return ok().put("splash", splash).put("order", new JSONObject().put("filter", mDb.getJSONArray("order_filter")));
	}

	private JSONObject scan() throws JSONException {
		String code = p("code").trim();
		for (JSONObject product : all("products")) {
			if (!code.isEmpty() && code.equals(product.optString("barcode"))) {
				return ok().put("product", product.getString("id"));
			}
		}
		throw new Fail(6001, "未找到该商品");
	}

	private JSONObject index() throws JSONException {
		JSONArray banners = new JSONArray();
		for (JSONObject banner : all("banners")) {
			banners.put(new JSONObject().put("url", img("banner", banner.getString("id"))).put("command", banner.get("command")));
		}
		JSONArray cates = new JSONArray();
		JSONArray groups = new JSONArray();
		for (JSONObject cate : all("categories")) {
			String id = cate.getString("id");
			cates.put(new JSONObject(cate.toString()).put("icon", img("cate", id)));
			JSONArray list = new JSONArray();
			for (JSONObject product : all("products")) {
				if (product.optBoolean("recom") && product.optInt("stock") > 0 && cateIds(cate).contains(product.optString("cate"))) {
					list.put(productView(product));
				}
			}
			if (list.length() > 0) {
				groups.put(new JSONObject().put("cid", id).put("cname", cate.getString("name")).put("list", list));
			}
		}
		JSONObject user = user();
		return ok().put("banners", banners).put("cates", cates).put("list", groups)
				.put("addresses", user != null ? addresses(user) : new JSONObject());
	}

	// ---- products ----

	private JSONObject productList() throws JSONException {
		String cid = p("cate");
		JSONObject cate = null;
		for (JSONObject top : all("categories")) {
			if (cid.equals(top.optString("id"))) {
				cate = top;
			}
			for (JSONObject child : items(top.optJSONArray("children"))) {
				if (cid.equals(child.optString("id"))) {
					cate = child;
				}
			}
		}
		if (cate == null) {
			throw new Fail(2004, "分类不存在");
		}
		List<String> ids = cateIds(cate);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : all("products")) {
			if (ids.contains(product.optString("cate"))) {
				found.add(product);
			}
		}
		return page(ok().put("cid", cid).put("cname", cate.getString("name")), found, false, this::productView);
	}

	private JSONObject productSearch() throws JSONException {
		String q = p("q").trim().toLowerCase();
		if (q.isEmpty()) {
			throw new Fail(6002, "请输入搜索关键词");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : all("products")) {
			if (product.optString("name").toLowerCase().contains(q) || product.optString("desc").toLowerCase().contains(q)) {
				found.add(product);
			}
		}
		return page(ok().put("cid", "").put("cname", ""), found, false, this::productView);
	}

	private JSONObject productDetail() throws JSONException {
		JSONObject product = product(p("id"));
		return ok().put("detail", new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
				.put("price", fmt(money(product.optString("price")))).put("desc", product.optString("desc"))
				.put("seller", mDb.optString("seller")).put("pic", img("product", product.getString("id") + "-big"))
				.put("pic_small", img("product", product.getString("id"))));
	}

	private JSONObject productView(JSONObject product) throws JSONException {
		return new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
				.put("price", fmt(money(product.optString("price")))).put("pic", img("product", product.getString("id")))
				.put("shop", mDb.optString("seller"));
	}

	private JSONObject product(String id) {
		JSONObject product = find("products", "id", id);
		if (product == null) {
			throw new Fail(2001, "商品不存在或已下架");
		}
		return product;
	}

	private List<String> cateIds(JSONObject cate) {
		List<String> ids = new ArrayList<String>();
		ids.add(cate.optString("id"));
		for (JSONObject child : items(cate.optJSONArray("children"))) {
			ids.add(child.optString("id"));
		}
		return ids;
	}

	// ---- login ----

	private JSONObject sendSms() throws JSONException {
		String mobile = mobile(p("mobile"));
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mDb.getJSONObject("sms").put(mobile, code);
		if (mPrintSms) {
			System.out.println("SMS to " + mobile + ": " + code);
		}
		return ok().put("errmsg", "验证码已发送");
	}

	private JSONObject loginSubmit() throws JSONException {
		String mobile = mobile(p("mobile"));
		checkSms(mobile, p("smscode"));
		JSONObject user = find("users", "phone", mobile);
		if (user == null) {
			user = newUser().put("phone", mobile).put("username", mobile);
		}
		return session(user);
	}

	private JSONObject weixinSubmit() throws JSONException {
		String openid = p("openid");
		if (openid.isEmpty()) {
			throw new Fail(1005, "微信授权失败，请重试");
		}
		JSONObject user = find("users", "openid", openid);
		if (user == null) {
			user = newUser().put("openid", openid).put("phone", "");
		}
		user.put("username", p("nickname")).put("sex", p("sex")).put("headimageurl", p("headimageurl"));
		return session(user);
	}

	private JSONObject newUser() throws JSONException {
		JSONObject user = new JSONObject().put("uid", nextId("users", "uid", 10001)).put("balance", "0.00");
		mDb.getJSONArray("users").put(user);
		return user;
	}

	private JSONObject session(JSONObject user) throws JSONException {
		byte[] bytes = new byte[16];
		mRandom.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		user.put("token", token.toString());
		return ok().put("token", token.toString()).put("uid", user.getString("uid"))
				.put("username", user.optString("username")).put("phone", user.optString("phone"));
	}

	private void checkSms(String mobile, String code) throws JSONException {
		JSONObject sms = mDb.getJSONObject("sms");
		if (code.isEmpty() || !code.equals(sms.optString(mobile))) {
			throw new Fail(1004, "验证码错误");
		}
		sms.remove(mobile);
	}

	private static String mobile(String mobile) {
		if (!MOBILE.matcher(mobile.trim()).matches()) {
			throw new Fail(1003, "手机号码格式不正确");
		}
		return mobile.trim();
	}

	/** The user that uid and utoken name, or null. */
	private JSONObject user() {
		JSONObject user = find("users", "uid", p("uid"));
		return user != null && !p("utoken").isEmpty() && p("utoken").equals(user.optString("token")) ? user : null;
	}

	private JSONObject login() {
		if (p("uid").isEmpty() || p("utoken").isEmpty()) {
			throw new Fail(1001, "请先登录");
		}
		JSONObject user = user();
		if (user == null) {
			throw new Fail(1002, "登录已失效，请重新登录");
		}
		return user;
	}

	// ---- addresses ----

	private JSONObject addresses(JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		JSONObject current = null;
		for (JSONObject address : mine("addresses", user)) {
			list.put(addressView(address, true));
			if (address.optInt("isdefault") == 1) {
				current = addressView(address, true);
			}
		}
		JSONObject out = new JSONObject().put("list", list);
		return current != null ? out.put("current", current) : out;
	}

	/** The list form names the block addr_block_id and its text addr_block; the edit form addr_block and addr_block_text. */
	private JSONObject addressView(JSONObject address, boolean listForm) throws JSONException {
		JSONObject out = new JSONObject().put("id", address.getString("id")).put("pname", address.optString("pname"))
				.put("pphone", address.optString("pphone")).put("addr_province", address.optString("addr_province"))
				.put("addr_city", address.optString("addr_city")).put("addr_district", address.optString("addr_district"))
				.put("addr_home", address.optString("addr_home")).put("addr", addressText(address)).put("candeliver", canDeliver(address) ? 1 : 0);
		if (listForm) {
			return out.put("addr_block_id", address.optString("addr_block")).put("addr_block", address.optString("addr_block_text"));
		}
		return out.put("addr_block", address.optString("addr_block")).put("addr_block_text", address.optString("addr_block_text"));
	}

	private static String addressText(JSONObject address) {
		String province = address.optString("addr_province");
		String city = address.optString("addr_city");
		return (province.equals(city) ? "" : province) + city + address.optString("addr_district")
				+ address.optString("addr_block_text") + address.optString("addr_home");
	}

	private boolean canDeliver(JSONObject address) {
		JSONObject block = find("blocks", "id", address.optString("addr_block"));
		return block != null && block.optInt("deliver") == 1;
	}

	private JSONObject myAddress(String id) {
		JSONObject address = find("addresses", "id", id);
		if (address == null || !address.optString("uid").equals(login().optString("uid"))) {
			throw new Fail(3001, "地址不存在");
		}
		return address;
	}

	private JSONObject addressSave(JSONObject address) throws JSONException {
		JSONObject user = login();
		if (p("pname").trim().isEmpty()) {
			throw new Fail(3002, "请填写收货人姓名");
		}
		String phone = mobile(p("pphone"));
		if (p("addr_province").isEmpty() || p("addr_city").isEmpty() || p("addr_district").isEmpty()) {
			throw new Fail(3002, "请选择所在地区");
		}
		if (p("addr_home").trim().isEmpty()) {
			throw new Fail(3002, "请填写详细地址");
		}
		if (address == null) {
			address = new JSONObject().put("id", nextId("addresses", "id", 1)).put("uid", user.getString("uid"))
					.put("isdefault", mine("addresses", user).isEmpty() ? 1 : 0);
			mDb.getJSONArray("addresses").put(address);
		}
		JSONObject block = find("blocks", "id", p("addr_block"));
		String blockText = p("addr_block_text").isEmpty() && block != null ? block.optString("name") : p("addr_block_text");
		address.put("pname", p("pname").trim()).put("pphone", phone).put("addr_province", p("addr_province"))
				.put("addr_city", p("addr_city")).put("addr_district", p("addr_district")).put("addr_block", p("addr_block"))
				.put("addr_block_text", blockText).put("addr_home", p("addr_home").trim()).put("from_location", p("from_location"));
		return ok().put("address", addressView(address, false));
	}

	private JSONObject addressDelete() throws JSONException {
		JSONObject address = myAddress(p("id"));
		remove("addresses", address);
		List<JSONObject> rest = mine("addresses", login());
		if (address.optInt("isdefault") == 1 && !rest.isEmpty()) {
			rest.get(0).put("isdefault", 1);
		}
		return ok();
	}

	private JSONObject addressDefault() throws JSONException {
		JSONObject address = myAddress(p("id"));
		for (JSONObject other : mine("addresses", login())) {
			other.put("isdefault", other == address ? 1 : 0);
		}
		return ok();
	}

	private JSONObject blockList() throws JSONException {
		JSONArray list = new JSONArray();
		String q = p("q").trim();
		for (JSONObject block : all("blocks")) {
			if (matches(block, "province") && matches(block, "city") && matches(block, "district")
					&& block.optString("name").contains(q)) {
				list.put(new JSONObject().put("id", block.getString("id")).put("name", block.getString("name")));
			}
		}
		return ok().put("list", list);
	}

	private boolean matches(JSONObject block, String key) {
		return p(key).isEmpty() || p(key).equals(block.optString(key));
	}

	// ---- orders ----

	/** Prices of the "orders" parameter from the store's prices: products_price, deliver_price, totalpay, needpay, paymsg. */
	private JSONObject totals(JSONObject orders, JSONArray lines) throws JSONException {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject line : items(orders.optJSONArray("products"))) {
			JSONObject product = product(line.optString("id"));
			int amount = (int) num(line.optString("amount"));
			if (amount <= 0) {
				throw new Fail(2003, "商品数量不正确");
			}
			if (amount > product.optInt("stock")) {
				throw new Fail(2002, "商品「" + product.optString("name") + "」库存不足");
			}
			BigDecimal price = money(product.optString("price"));
			sum = sum.add(price.multiply(BigDecimal.valueOf(amount)));
			lines.put(new JSONObject().put("id", product.getString("id")).put("name", product.getString("name"))
					.put("desc", product.optString("desc")).put("price", fmt(price)).put("amount", amount));
		}
		if (lines.length() == 0) {
			throw new Fail(2003, "购物车中没有商品");
		}
		JSONObject deliver = mDb.getJSONObject("deliver");
		BigDecimal freeOver = money(deliver.optString("free_over"));
		boolean home = "0".equals(orders.optString("address_type"));
		BigDecimal fee = home && sum.compareTo(freeOver) < 0 ? money(deliver.optString("fee")) : BigDecimal.ZERO;
		String msg;
		if (!home) {
			msg = "满" + fmt(freeOver) + "元免配送费";
		} else if (fee.signum() > 0) {
			msg = "再买" + fmt(freeOver.subtract(sum)) + "元免配送费";
		} else {
			msg = "已满" + fmt(freeOver) + "元，免配送费";
		}
		BigDecimal total = sum.add(fee);
		return ok().put("products_price", fmt(sum)).put("deliver_price", fmt(fee)).put("totalpay", fmt(total))
				.put("needpay", fmt(total)).put("paymsg", msg);
	}

	private JSONObject ordersParam() {
		try {
			return new JSONObject(p("orders"));
		} catch (JSONException e) {
			throw new Fail(2005, "订单数据格式不正确");
		}
	}

	private JSONObject cartCheck() throws JSONException {
		JSONObject orders = ordersParam();
		JSONObject out = totals(orders, new JSONArray());
		if ("0".equals(orders.optString("address_type")) && !orders.optString("address").isEmpty()) {
			JSONObject address = myAddress(orders.optString("address"));
			if (!canDeliver(address)) {
				out.put("paymsg", "当前地址暂不支持送货上门");
			}
		}
		return out;
	}

	private JSONObject orderCreate() throws JSONException {
		JSONObject user = login();
		JSONObject orders = ordersParam();
		String type = orders.optString("address_type");
		if (!"0".equals(type) && !"1".equals(type)) {
			throw new Fail(4005, "请选择取货方式");
		}
		JSONArray lines = new JSONArray();
		JSONObject totals = totals(orders, lines);
		JSONObject address;
		if ("0".equals(type)) {
			if (orders.optString("address").isEmpty()) {
				throw new Fail(3001, "请选择收货地址");
			}
			address = myAddress(orders.optString("address"));
			if (!canDeliver(address)) {
				throw new Fail(3003, "该地址暂不在配送范围内");
			}
		} else {
			address = null;
			for (JSONObject a : mine("addresses", user)) {
				if (a.optInt("isdefault") == 1) {
					address = a;
				}
			}
		}
		for (JSONObject line : items(lines)) {
			JSONObject product = product(line.getString("id"));
			product.put("stock", product.optInt("stock") - line.getInt("amount"));
		}
		String id = nextId("orders", "id", 1);
		String now = now();
		String orderNo = "DD" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", Integer.parseInt(id));
		JSONObject buyer = new JSONObject().put("pname", address != null ? address.optString("pname") : user.optString("username"))
				.put("pphone", address != null ? address.optString("pphone") : user.optString("phone"));
		if (address != null) {
			buyer.put("addr_province", address.optString("addr_province")).put("addr_city", address.optString("addr_city"))
					.put("addr_district", address.optString("addr_district")).put("addr_block", address.optString("addr_block_text"))
					.put("addr_home", address.optString("addr_home"));
		}
		JSONObject order = new JSONObject().put("id", id).put("uid", user.getString("uid")).put("orderno", orderNo)
				.put("status", 0).put("deliver_type", type).put("deliver_time", "").put("ordertime", now)
				.put("ispayed", 0).put("deliver_code", String.format("%06d", mRandom.nextInt(1000000))).put("products", lines).put("buyer", buyer)
				.put("deliver_details", new JSONArray().put(new JSONObject().put("id", "1").put("time", now).put("content", "订单已提交")));
		for (String key : new String[] {"products_price", "deliver_price", "totalpay", "needpay"}) {
			order.put(key, totals.getString(key));
		}
		mDb.getJSONArray("orders").put(order);
		return ok().put("orderid", id).put("orderno", orderNo).put("totalpay", order.getString("totalpay"))
				.put("needpay", order.getString("needpay"));
	}

	private JSONObject orderList() throws JSONException {
		JSONObject user = login();
		String status = p("status");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : mine("orders", user)) {
			if (status.isEmpty() || "-1".equals(status) || status.equals(order.optString("status"))) {
				found.add(order);
			}
		}
		return page(ok(), found, true, order -> {
			JSONObject view = orderView(order);
			for (String key : new String[] {"orderno", "deliver_time", "deliver_type"}) {
				view.put(key, order.optString(key));
			}
			return view.put("candel", canDelete(order) ? 1 : 0);
		});
	}

	private JSONObject orderView(JSONObject order) throws JSONException {
		JSONObject view = new JSONObject().put("id", order.getString("id")).put("seller", mDb.optString("seller"))
				.put("status", order.optInt("status")).put("status_word", mDb.getJSONObject("status_words").optString(order.optString("status")));
		for (String key : new String[] {"products_price", "deliver_price", "totalpay", "needpay"}) {
			view.put(key, order.optString(key));
		}
		JSONArray products = new JSONArray();
		for (JSONObject line : items(order.optJSONArray("products"))) {
			products.put(new JSONObject(line.toString()).put("pic", img("product", line.optString("id"))));
		}
		return view.put("products", products);
	}

	private JSONObject orderDetailView(JSONObject order) throws JSONException {
		JSONObject buyer = new JSONObject(order.optJSONObject("buyer").toString());
		buyer.put("addr", addressText(new JSONObject().put("addr_province", buyer.optString("addr_province"))
				.put("addr_city", buyer.optString("addr_city")).put("addr_district", buyer.optString("addr_district"))
				.put("addr_block_text", buyer.optString("addr_block")).put("addr_home", buyer.optString("addr_home"))));
		JSONObject view = orderView(order).put("buyer", buyer).put("deliver_details", order.optJSONArray("deliver_details"));
		for (String key : new String[] {"ordertime", "deliver_time", "deliver_type", "deliver_code"}) {
			view.put(key, order.optString(key));
		}
		return view;
	}

	private static boolean canDelete(JSONObject order) {
		int status = order.optInt("status");
		return status == 0 || status == 4 || status == 6;
	}

	private JSONObject myOrder(String id) {
		JSONObject order = find("orders", "id", id);
		if (order == null || !order.optString("uid").equals(login().optString("uid"))) {
			throw new Fail(4001, "订单不存在");
		}
		return order;
	}

	private JSONObject unpaidOrder(String id) {
		JSONObject order = myOrder(id);
		if (order.optInt("status") != 0) {
			throw new Fail(4002, "订单" + mDb.optJSONObject("status_words").optString(order.optString("status")) + "，不能支付");
		}
		return order;
	}

	private JSONObject orderDelete() throws JSONException {
		JSONObject order = myOrder(p("id"));
		if (!canDelete(order)) {
			throw new Fail(4002, "订单" + mDb.getJSONObject("status_words").optString(order.optString("status")) + "，不能删除");
		}
		if (order.optInt("status") == 0) {
			// an unpaid order gives its products back
			for (JSONObject line : items(order.optJSONArray("products"))) {
				JSONObject product = find("products", "id", line.optString("id"));
				if (product != null) {
					product.put("stock", product.optInt("stock") + line.optInt("amount"));
				}
			}
		}
		remove("orders", order);
		return ok();
	}

	// ---- pay ----

	private JSONArray payways(boolean cash) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject way : all("payway")) {
			if (cash || way.optInt("payType") != 3) {
				out.put(way);
			}
		}
		return out;
	}

	private JSONObject prepay() throws JSONException {
		JSONObject order = unpaidOrder(p("id"));
		JSONObject out = ok().put("address_type", order.optString("deliver_type")).put("payway", payways(true));
		for (String key : new String[] {"products_price", "deliver_price", "totalpay", "needpay"}) {
			out.put(key, order.optString(key));
		}
		return out;
	}

	private int payType() {
		String type = p("paytype");
		if (!type.equals("1") && !type.equals("2") && !type.equals("3")) {
			throw new Fail(4004, "支付方式不正确");
		}
		return Integer.parseInt(type);
	}

	private JSONObject dopay() throws JSONException {
		JSONObject user = login();
		JSONObject order = unpaidOrder(p("id"));
		int type = payType();
		if (mParams.containsKey("deliver_time")) {
			order.put("deliver_time", p("deliver_time"));
		}
		order.put("paytype", type).put("trade_no", "T" + order.getString("orderno"));
		JSONObject info = new JSONObject().put("payType", type).put("out_trade_no", order.getString("trade_no"))
				.put("total_fee", order.getString("needpay"));
		if (type == 3) {
			info.put("hasphone", user.optString("phone").isEmpty() ? 0 : 1).put("balance", fmt(money(user.optString("balance"))));
		} else {
			StringBuilder body = new StringBuilder();
			for (JSONObject line : items(order.optJSONArray("products"))) {
				body.append(body.length() > 0 ? "，" : "").append(line.optString("name")).append("×").append(line.optInt("amount"));
			}
			info.put("subject", mDb.optString("seller") + "订单" + order.getString("orderno")).put("body", body.toString())
					.put("notify_url", "http://" + SHOP + "/pay/notify");
		}
		return ok().put("payInfo", info);
	}

	private JSONObject cashPay() throws JSONException {
		JSONObject order = unpaidOrder(p("id"));
		String phone = mobile(p("phone"));
		checkSms(phone, p("smscode"));
		order.put("status", 5).put("paytype", 3);
		addDetail(order, "已选择货到付款，等待配送");
		return ok();
	}

	/** errno 0 when the order or recharge that "id" names (trade number or id) is paid. */
	private JSONObject isPayed(String collection) throws JSONException {
		JSONObject item = byTradeNo(collection, p("id"));
		if (item == null) {
			throw new Fail(4001, "订单不存在");
		}
		if (item.optInt("ispayed") != 1) {
			throw new Fail(4003, "订单尚未支付");
		}
		return ok();
	}

	private JSONObject byTradeNo(String collection, String id) {
		for (JSONObject item : all(collection)) {
			if (!id.isEmpty() && (id.equals(item.optString("trade_no")) || id.equals(item.optString("id")))) {
				return item;
			}
		}
		return null;
	}

	/** Records the order or recharge that id (its id or trade number) names as paid; false if none waits for pay. */
	synchronized boolean markPaid(String id) throws JSONException {
		JSONObject order = byTradeNo("orders", id);
		if (order != null && order.optInt("status") == 0) {
			order.put("status", 1).put("ispayed", 1);
			addDetail(order, "订单已支付");
			return true;
		}
		JSONObject recharge = byTradeNo("recharges", id);
		if (recharge != null && recharge.optInt("ispayed") == 0) {
			recharge.put("ispayed", 1);
			JSONObject user = find("users", "uid", recharge.optString("uid"));
			user.put("balance", fmt(money(user.optString("balance")).add(money(recharge.optString("value")))));
			return true;
		}
		return false;
	}

	private void addDetail(JSONObject order, String content) throws JSONException {
		JSONArray details = order.getJSONArray("deliver_details");
		details.put(new JSONObject().put("id", String.valueOf(details.length() + 1)).put("time", now()).put("content", content));
	}

	// ---- my ----

	private JSONObject myIndex() throws JSONException {
		int unread = 0;
		for (JSONObject message : mine("messages", login())) {
			unread += message.optInt("isread") == 0 ? 1 : 0;
		}
		return ok().put("message_unread", String.valueOf(unread));
	}

	private JSONObject hongbao() throws JSONException {
		String used = p("isused");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject hongbao : mine("hongbao", login())) {
			if (used.isEmpty() || used.equals(hongbao.optString("isused"))) {
				found.add(hongbao);
			}
		}
		return page(ok(), found, true, h -> pick(h, "id", "value", "desc", "expired", "isused"));
	}

	private JSONObject chongzhi() throws JSONException {
		return page(ok(), all("chongzhi"), false, c -> pick(c, "id", "value", "price").put("word", chongzhiWord(c)));
	}

	/** The amount paid, which the app shows as "充<word>得<value>". */
	private static String chongzhiWord(JSONObject option) {
		return money(option.optString("price")).stripTrailingZeros().toPlainString() + "元";
	}

	private JSONObject chongzhiPrepay() throws JSONException {
		JSONObject user = login();
		JSONObject option = find("chongzhi", "id", p("id"));
		if (option == null) {
			throw new Fail(5003, "充值面额不存在");
		}
		int n = mDb.getJSONArray("recharges").length() + 1;
		JSONObject recharge = new JSONObject().put("id", "CZ" + (10000 + n)).put("uid", user.getString("uid"))
				.put("option", option.getString("id")).put("price", fmt(money(option.optString("price"))))
				.put("value", fmt(money(option.optString("value")))).put("word", chongzhiWord(option)).put("ispayed", 0).put("time", now());
		mDb.getJSONArray("recharges").put(recharge);
		return ok().put("needpay", recharge.getString("price")).put("orderid", recharge.getString("id")).put("payway", payways(false));
	}

	private JSONObject chongzhiDopay() throws JSONException {
		JSONObject user = login();
		JSONObject recharge = find("recharges", "id", p("id"));
		if (recharge == null || !recharge.optString("uid").equals(user.optString("uid"))) {
			throw new Fail(4001, "充值订单不存在");
		}
		if (recharge.optInt("ispayed") == 1) {
			throw new Fail(4002, "该充值订单已支付");
		}
		int type = payType();
		if (type == 3) {
			throw new Fail(4004, "充值不支持货到付款");
		}
		recharge.put("paytype", type).put("trade_no", "T" + recharge.getString("id"));
		return ok().put("payInfo", new JSONObject().put("payType", type).put("subject", "账户充值")
				.put("body", recharge.getString("word")).put("notify_url", "http://" + SHOP + "/pay/notify")
				.put("out_trade_no", recharge.getString("trade_no")).put("total_fee", recharge.getString("price")));
	}

	private JSONObject profit() throws JSONException {
		return page(ok(), mine("profit", login()), true, r -> pick(r, "id", "orderid", "date", "profit", "desc", "ispayed"));
	}

	private JSONObject messages() throws JSONException {
		return page(ok(), mine("messages", login()), true, m -> pick(m, "id", "date", "title", "content", "isread"));
	}

	private JSONObject myMessage(String id) {
		JSONObject message = find("messages", "id", id);
		if (message == null || !message.optString("uid").equals(login().optString("uid"))) {
			throw new Fail(5001, "消息不存在");
		}
		return message;
	}

	private JSONObject messageDetail() throws JSONException {
		JSONObject message = myMessage(p("id")).put("isread", 1);
		return ok().put("detail", pick(message, "id", "date", "title", "content"));
	}

	private JSONObject messageDelete() throws JSONException {
		remove("messages", myMessage(p("id")));
		return ok();
	}

	private JSONObject messageDeleteAll() throws JSONException {
		for (JSONObject message : mine("messages", login())) {
			remove("messages", message);
		}
		return ok();
	}

	private JSONObject messageAllRead() throws JSONException {
		for (JSONObject message : mine("messages", login())) {
			message.put("isread", 1);
		}
		return ok();
	}

	private JSONObject feedbackSubmit() throws JSONException {
		String content = p("content").trim();
		if (content.isEmpty()) {
			throw new Fail(5002, "请填写反馈内容");
		}
		String phone = p("phone").trim();
		if (!phone.isEmpty()) {
			mobile(phone);
		}
		String type = p("type");
		if (!type.equals("0") && find("feedback_types", "id", type) == null) {
			throw new Fail(5004, "反馈类型不正确");
		}
		JSONObject user = user();
		mDb.getJSONArray("feedback").put(new JSONObject().put("id", nextId("feedback", "id", 1))
				.put("uid", user != null ? user.getString("uid") : "").put("type", type).put("content", content)
				.put("phone", phone).put("time", now()));
		return ok();
	}

	private JSONObject helps() throws JSONException {
		return page(ok(), all("helps"), false, h -> pick(h, "id", "title", "description").put("url", "/page/help/" + h.getString("id")));
	}

	private JSONObject about() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject about : all("about")) {
			list.put(pick(about, "id", "title", "content").put("url", "/page/about/" + about.getString("id")));
		}
		return ok().put("list", list);
	}

	// ---- pages and images ----

	private Reply page(String path) throws JSONException {
		String[] parts = path.split("/");
		JSONObject item = null;
		if (parts.length == 4 && parts[2].equals("help")) {
			item = find("helps", "id", parts[3]);
		} else if (parts.length == 4 && parts[2].equals("about")) {
			item = find("about", "id", parts[3]);
		}
		if (item == null) {
			return new Reply(404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + item.optString("title")
				+ "</title></head><body><h3>" + item.optString("title") + "</h3><p>" + item.optString("content") + "</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String img(String kind, String name) {
		return "http://" + SHOP + "/img/" + kind + "/" + name + ".png";
	}

	/** A solid PNG whose colour follows the item's id: /img/product/ID.png (-big), /img/banner/ID.png, /img/cate/ID.png, /img/splash.png. */
	private Reply image(String path) {
		String[] parts = path.substring(0, path.length() - (path.endsWith(".png") ? 4 : 0)).split("/");
		int w = 0;
		int h = 0;
		long id = 0;
		float sat = 0.6f;
		if (parts.length == 3 && parts[2].equals("splash")) {
			w = 480;
			h = 800;
			id = 7;
		} else if (parts.length == 4) {
			boolean big = parts[3].endsWith("-big");
			String name = big ? parts[3].substring(0, parts[3].length() - 4) : parts[3];
			id = num(name);
			if (parts[2].equals("product") && find("products", "id", name) != null) {
				w = h = big ? 480 : 160;
			} else if (parts[2].equals("banner") && find("banners", "id", name) != null) {
				w = 640;
				h = 240;
				sat = 0.35f;
			} else if (parts[2].equals("cate") && find("categories", "id", name) != null) {
				w = h = 96;
				sat = 0.8f;
			}
		}
		if (w == 0) {
			return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(200, "image/png", ShopServer.png(w, h, hsv((id * 0.618034f) % 1f, sat, 0.9f)));
	}

	private static int hsv(float hue, float sat, float val) {
		float h = hue * 6;
		int i = (int) h;
		float f = h - i;
		float p = val * (1 - sat);
		float q = val * (1 - sat * f);
		float t = val * (1 - sat * (1 - f));
		float[][] rgb = {{val, t, p}, {q, val, p}, {p, val, t}, {p, q, val}, {t, p, val}, {val, p, q}};
		float[] c = rgb[i % 6];
		return ((int) (c[0] * 255) << 16) | ((int) (c[1] * 255) << 8) | (int) (c[2] * 255);
	}

	private static byte[] emptyZip() {
		byte[] zip = new byte[22];
		zip[0] = 'P';
		zip[1] = 'K';
		zip[2] = 5;
		zip[3] = 6;
		return zip;
	}

	// ---- store helpers ----

	private String p(String name) {
		String value = mParams.get(name);
		return value == null ? "" : value;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("errno", 0).put("errmsg", "");
	}

	private static List<JSONObject> items(JSONArray array) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	private List<JSONObject> all(String collection) {
		return items(mDb.optJSONArray(collection));
	}

	private List<JSONObject> mine(String collection, JSONObject user) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : all(collection)) {
			if (item.optString("uid").equals(user.optString("uid"))) {
				out.add(item);
			}
		}
		return out;
	}

	private JSONObject find(String collection, String key, String value) {
		for (JSONObject item : all(collection)) {
			if (!value.isEmpty() && value.equals(item.optString(key))) {
				return item;
			}
		}
		return null;
	}

	private void remove(String collection, JSONObject item) {
		JSONArray array = mDb.optJSONArray(collection);
		for (int i = array.length() - 1; i >= 0; i--) {
			if (array.optJSONObject(i) == item) {
				array.remove(i);
			}
		}
	}

	private String nextId(String collection, String key, long first) {
		long next = first;
		for (JSONObject item : all(collection)) {
			next = Math.max(next, num(item.optString(key)) + 1);
		}
		return String.valueOf(next);
	}

	/**
	 * One page of items by id after "offset" (the last id of the page before; "0" or none for the
	 * first), at most "pagesize", ascending or newest first, with pageInfo {pageSize, hasmore, lastid}.
	 */
	private JSONObject page(JSONObject out, List<JSONObject> items, boolean desc, View view) throws JSONException {
		long last = num(p("offset"));
		int size = (int) num(p("pagesize"));
		size = size > 0 ? size : 30;
		items.sort((a, b) -> Long.compare(num(a.optString("id")), num(b.optString("id"))) * (desc ? -1 : 1));
		List<JSONObject> after = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			long id = num(item.optString("id"));
			if (last == 0 || (desc ? id < last : id > last)) {
				after.add(item);
			}
		}
		JSONArray list = new JSONArray();
		String lastId = p("offset").isEmpty() ? "0" : p("offset");
		for (int i = 0; i < Math.min(size, after.size()); i++) {
			list.put(view.of(after.get(i)));
			lastId = after.get(i).optString("id");
		}
		return out.put("list", list).put("pageInfo",
				new JSONObject().put("pageSize", size).put("hasmore", after.size() > size ? 1 : 0).put("lastid", lastId));
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : keys) {
			out.put(key, from.opt(key));
		}
		return out;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String fmt(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
