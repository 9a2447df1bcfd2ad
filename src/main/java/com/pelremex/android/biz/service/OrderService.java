/*
 * Calls the shop gateway's order endpoints to price a cart, create an order, list orders, delete
 * one and show one in detail, and turns each JSON reply into a ResultSupport. Every method follows
 * the same path: build the endpoint URL, extend it with addDefaultParams from the base class,
 * collect name-value pairs, send them with httpClient.get, and copy the reply's error number and
 * message into the result. Four of the five methods then parse the payload when the error number
 * is 0 and store it under the KEY_ constants declared at the end of the class, and callers read it
 * back by those same keys. Request and response failures become a ServiceException carrying the
 * HTTP layer's status code, and JSON failures one carrying -2.
 */
package com.pelremex.android.biz.service;

import android.content.Context;

import com.pelremex.android.biz.bean.AddressBean;
import com.pelremex.android.biz.bean.OrderBean;
import com.pelremex.android.biz.bean.OrderDetailBean;
import com.pelremex.android.biz.bean.OrderDetailBean.OrderDeliverDetail;
import com.pelremex.android.biz.bean.ProductBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.net.HdHttpResponse;
import com.pelremex.android.net.HdHttpResponseException;
import com.pelremex.android.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关服务
 * 
 */
public class OrderService extends AbstractService {

	/**
	 * Passes the context to AbstractService, which also supplies httpClient, addDefaultParams,
	 * getErrorNo and getErrorMsg used by every method below.
	 */
	public OrderService(Context context) {
		super(context);
	}
	
	/**
	 * 结算购物车
	 */
	public ResultSupport cartCheck(String addressType, String address, List<ProductBean> productList) throws ServiceException{
		// Prices a cart without creating an order by sending the same orders payload as
		// createOrder to the cart_check endpoint, and on error number 0 returns the price
		// breakdown. It never calls setSuccess, so the outcome is carried only by the result code
		// and message.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/api/order/cart_check";
			url = addDefaultParams(url, true);
			L.d(url);
			
			// The whole order goes as one JSON string: address_type "1", address "A" and one
			// product with id "7", price "9.90" and count 2 give a value such as
			// {"address_type":"1","address":"A","products":[{"id":"7","price":"9.90","amount":"2"}]},
			// though key order inside an object may differ. An empty product list still sends
			// "products":[].
			JSONObject postDataJsonObj = new JSONObject();
			postDataJsonObj.put("address_type", addressType);
			postDataJsonObj.put("address", address);
			
			JSONArray productsJsonArray = new JSONArray();
			for(ProductBean product : productList){
				JSONObject productJsonObj = new JSONObject();
				productJsonObj.put("id", product.getId());
				productJsonObj.put("price", product.getPrice());
				productJsonObj.put("amount", String.valueOf(product.getCount()));
				productsJsonArray.put(productJsonObj);
			}
			
			postDataJsonObj.put("products", productsJsonArray);
			String postData = postDataJsonObj.toString();
			
			// 订单数据作为请求参数
			params.add(new BasicNameValuePair("orders", postData));
			
			ResultSupport taskResult = new ResultSupport();
			// Any HdHttpRequestException or HdHttpResponseException thrown while sending or
			// reading the reply is rethrown below as a ServiceException with that exception's
			// status code.
			HdHttpResponse response = httpClient.get(url, params);
			JSONObject obj = response.asJSONObject();
			L.d(obj.toString());
			
			// The error number and message are copied before the payload is inspected, so a failed
			// reply still hands the server's message to the caller.
			int errno = getErrorNo(obj);
			String errmsg = getErrorMsg(obj);
			taskResult.setResultCode(errno);
			taskResult.setResultMsg(errmsg);
			
			if (errno == 0){
				// 获取订单价格信息
				String product_price = obj.optString("products_price");
				String deliver_price = obj.optString(KEY_DELIVER_PRICE);
				String totalpay = obj.optString(KEY_TOTAL_PAY);
				String needpay = obj.optString(KEY_NEED_PAY);
				String paymsg = obj.optString(KEY_PAYMSG);
				
				taskResult.setModel(KEY_PRODUCT_PRICE, product_price);
				taskResult.setModel(KEY_DELIVER_PRICE, deliver_price);
				taskResult.setModel(KEY_TOTAL_PAY, totalpay);
				taskResult.setModel(KEY_NEED_PAY, needpay);
				taskResult.setModel(KEY_PAYMSG, paymsg);
			}
			
			return taskResult;
		} catch (HdHttpRequestException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (HdHttpResponseException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors get the fixed code -2 instead of a status code from the HTTP layer.
			throw new ServiceException(-2, e.getMessage(), e);
		}
	}
	
	/**
	 * 生成订单
	 */
	public ResultSupport createOrder(String addressType, String address, List<ProductBean> productList) throws ServiceException{
		// Builds the same orders payload as cartCheck but sends it to the create endpoint. Unlike
		// cartCheck, it sets the success flag both ways: true only for error number 0, and false
		// otherwise.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/api/order/create";
			url = addDefaultParams(url, true);
			L.d(url);
			
			JSONObject postDataJsonObj = new JSONObject();
			postDataJsonObj.put("address_type", addressType);
			postDataJsonObj.put("address", address);
			
			JSONArray productsJsonArray = new JSONArray();
			for(ProductBean product : productList){
				JSONObject productJsonObj = new JSONObject();
				productJsonObj.put("id", product.getId());
				productJsonObj.put("price", product.getPrice());
				productJsonObj.put("amount", String.valueOf(product.getCount()));
				productsJsonArray.put(productJsonObj);
			}
			
			postDataJsonObj.put("products", productsJsonArray);
			String postData = postDataJsonObj.toString();
			
			// 订单数据作为请求参数
			params.add(new BasicNameValuePair("orders", postData));
			
			ResultSupport taskResult = new ResultSupport();
			HdHttpResponse response = httpClient.get(url, params);
			JSONObject obj = response.asJSONObject();
			L.d(obj.toString());
			
			int errno = getErrorNo(obj);
			String errmsg = getErrorMsg(obj);
			taskResult.setResultCode(errno);
			taskResult.setResultMsg(errmsg);
			
			if (errno == 0) {
				taskResult.setSuccess(true);
				// The reply field names match the key values here (orderid, totalpay, needpay,
				// orderno), so each value is stored under the key named like the field it came
				// from.
				String orderid = obj.optString(KEY_ORDER_ID);
				String totalpay = obj.optString(KEY_TOTAL_PAY);
				String needpay = obj.optString(KEY_NEED_PAY);
				String orderno = obj.optString(KEY_ORDER_NO);
				
				taskResult.setModel(KEY_ORDER_ID, orderid);
				taskResult.setModel(KEY_TOTAL_PAY, totalpay);
				taskResult.setModel(KEY_NEED_PAY, needpay);
				taskResult.setModel(KEY_ORDER_NO, orderno);
			} else {
				taskResult.setSuccess(false);
			}
			
			return taskResult;
		} catch (HdHttpRequestException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (HdHttpResponseException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServiceException(-2, e.getMessage(), e);
		}
	}
	
	/**
	 * 获取订单列表
	 */
	public ResultSupport listOrders(String status, String offset) throws ServiceException{
		// Fetches one page of orders filtered by status, starting at the caller's offset. It
		// stores the page size, lastid and hasmore from pageInfo together with the parsed order
		// list.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/api/order/list";
			url = addDefaultParams(url, true);
			L.d(url);
			
			params.add(new BasicNameValuePair("status", status));
			params.add(new BasicNameValuePair("offset", offset));
			// The request always asks for 30 orders, but the model gets the server's own pageSize
			// value, which may differ.
			params.add(new BasicNameValuePair("pagesize", "30"));
			
			ResultSupport taskResult = new ResultSupport();
			HdHttpResponse response = httpClient.get(url, params);
			JSONObject obj = response.asJSONObject();
			L.d(obj.toString());
			
			int errno = getErrorNo(obj);
			String errmsg = getErrorMsg(obj);
			taskResult.setResultCode(errno);
			taskResult.setResultMsg(errmsg);
			
			if (errno == 0){
				taskResult.setSuccess(true);
				
				// 获取分页信息
				JSONObject pageInfoObj = obj.optJSONObject("pageInfo");
				String pagesize = pageInfoObj.optString("pageSize");
				String lastid = pageInfoObj.optString(KEY_LASTID);
				// hasmore is stored as an Integer, not a string, and reads as 0 when it is
				// missing.
				int hasmore = pageInfoObj.optInt(KEY_HASMORE);
				
				taskResult.setModel(KEY_PAGESIZE, pagesize);
				taskResult.setModel(KEY_LASTID, lastid);
				taskResult.setModel(KEY_HASMORE, hasmore);
				
				// 获取订单列表
				List<OrderBean> orderList = new ArrayList<OrderBean>();
				JSONArray listJsonArray = obj.optJSONArray("list");
				int orderCount = listJsonArray.length();
				for (int i = 0; i < orderCount; i++){
					// getJSONObject throws JSONException when an element is not an object. That
					// ends the whole call with code -2 rather than skipping the one order.
					JSONObject order = listJsonArray.getJSONObject(i);
					String id = order.optString("id");
					String orderno = order.optString("orderno");
					String seller = order.optString("seller");
					String products_price = order.optString("products_price");
					String deliver_price = order.optString("deliver_price");
					String totalpay = order.optString("totalpay");
					String needpay = order.optString("needpay");
					// Numeric fields use optInt, so a missing or non-numeric status or candel
					// reads as 0.
					int orderStatus = order.optInt("status");
					String status_word = order.optString("status_word");
					String deliver_time = order.optString("deliver_time");
					String deliver_type = order.optString("deliver_type");
					int candel = order.optInt("candel");
					
					OrderBean orderBean = new OrderBean();
					orderBean.setId(id);
					orderBean.setOrderNo(orderno);
					orderBean.setSeller(seller);
					orderBean.setProductPrice(products_price);
					orderBean.setDeliverPrice(deliver_price);
					orderBean.setTotalPay(totalpay);
					orderBean.setNeedPay(needpay);
					orderBean.setStatus(orderStatus);
					orderBean.setStatusText(status_word);
					orderBean.setDeliverTime(deliver_time);
					orderBean.setDeliverType(deliver_type);
					// Only a candel of exactly 1 allows deletion; 0, 2 or a missing value all give
					// false.
					boolean canDeleted = candel == 1 ? true : false;
					orderBean.setCanDeleted(canDeleted);
					
					// 获取商品列表
					List<ProductBean> productList = new ArrayList<ProductBean>();
					// Each order needs products as an array for length() to work. An empty array
					// gives an order with an empty product list.
					JSONArray productJsonArray = order.optJSONArray("products");
					int productCount = productJsonArray.length();
					for (int j = 0; j < productCount; j++){
						JSONObject product = productJsonArray.getJSONObject(j);
						String pid = product.optString("id");
						String name = product.optString("name");
						String desc = product.optString("desc");
						String price = product.optString("price");
						// The amount is parsed as an int here, while the outgoing payload in
						// cartCheck and createOrder sends it as a string.
						int amount = product.optInt("amount");
						String pic = product.optString("pic");
						
						ProductBean productBean = new ProductBean();
						productBean.setId(pid);
						productBean.setName(name);
						productBean.setDescription(desc);
						productBean.setPrice(price);
						productBean.setCount(amount);
						productBean.setImageUrl(pic);
						productList.add(productBean);
					}
					
					orderBean.setProducts(productList);
					orderList.add(orderBean);
				}
				
				// The list keeps the server's order, with one OrderBean per array element and each
				// bean holding its own product list.
				taskResult.setModel(KEY_ORDER_LIST, orderList);
			}
			
			return taskResult;
		} catch (HdHttpRequestException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (HdHttpResponseException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServiceException(-2, e.getMessage(), e);
		}
	}
	
	/**
	 * 删除订单
	 */
	public ResultSupport deleteOrder(String orderId) throws ServiceException{
		// Sends only the order id. The result carries just the server's error number and message,
		// with no success flag and no model, so callers judge the outcome by the result code.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/api/order/del";
			url = addDefaultParams(url, true);
			L.d(url);
			
			params.add(new BasicNameValuePair("id", orderId));
			
			ResultSupport taskResult = new ResultSupport();
			HdHttpResponse response = httpClient.get(url, params);
			JSONObject obj = response.asJSONObject();
			L.d(obj.toString());
			
			int errno = getErrorNo(obj);
			String errmsg = getErrorMsg(obj);
			taskResult.setResultCode(errno);
			taskResult.setResultMsg(errmsg);

			return taskResult;
		} catch (HdHttpRequestException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (HdHttpResponseException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		}
	}
	
	/**
	 * 获取订单详情
	 */
	public ResultSupport detailOrder(String orderId) throws ServiceException{
		// Loads one order's full detail: summary fields, products, buyer address, delivery fields
		// and delivery history. All of it is assembled into one OrderDetailBean stored under
		// KEY_ORDER_DETAIL.
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/api/order/detail";
			url = addDefaultParams(url, true);
			L.d(url);
			
			params.add(new BasicNameValuePair("id", orderId));
			
			ResultSupport taskResult = new ResultSupport();
			HdHttpResponse response = httpClient.get(url, params);
			JSONObject obj = response.asJSONObject();
			L.d(obj.toString());
			
			int errno = getErrorNo(obj);
			String errmsg = getErrorMsg(obj);
			taskResult.setResultCode(errno);
			taskResult.setResultMsg(errmsg);
			
			if (errno == 0){
				taskResult.setSuccess(true);
				
				// 获取详情
				JSONObject detailObj = obj.optJSONObject("details");
				String id = detailObj.optString("id");
				String seller = detailObj.optString("seller");
				String products_price = detailObj.optString("products_price");
				String deliver_price = detailObj.optString("deliver_price");
				String totalpay = detailObj.optString("totalpay");
				String needpay = detailObj.optString("needpay");
				int orderStatus = detailObj.optInt("status");
				String ordertime = detailObj.optString("ordertime");
				String status_word = detailObj.optString("status_word");
				
				OrderDetailBean orderDetailBean = new OrderDetailBean();
				orderDetailBean.setId(id);
				orderDetailBean.setSeller(seller);
				orderDetailBean.setProductPrice(products_price);
				orderDetailBean.setDeliverPrice(deliver_price);
				orderDetailBean.setTotalPay(totalpay);
				orderDetailBean.setNeedPay(needpay);
				orderDetailBean.setStatus(orderStatus);
				orderDetailBean.setOrderTime(ordertime);
				orderDetailBean.setStatusText(status_word);
				
				// 获取商品列表
				List<ProductBean> productList = new ArrayList<ProductBean>();
				// Product parsing matches the loop in listOrders field for field, so a change to
				// the product reply format has to be made in both places.
				JSONArray productJsonArray = detailObj.optJSONArray("products");
				int productCount = productJsonArray.length();
				for (int j = 0; j < productCount; j++){
					JSONObject product = productJsonArray.getJSONObject(j);
					String pid = product.optString("id");
					String name = product.optString("name");
					String desc = product.optString("desc");
					String price = product.optString("price");
					int amount = product.optInt("amount");
					String pic = product.optString("pic");
					
					ProductBean productBean = new ProductBean();
					productBean.setId(pid);
					productBean.setName(name);
					productBean.setDescription(desc);
					productBean.setPrice(price);
					productBean.setCount(amount);
					productBean.setImageUrl(pic);
					productList.add(productBean);
				}
				orderDetailBean.setProducts(productList);
				
				// 获取买家信息
				JSONObject buyerObj = detailObj.optJSONObject("buyer");
				String pname = buyerObj.optString("pname");
				String pphone = buyerObj.optString("pphone");
				String addr_province = buyerObj.optString("addr_province");
				String addr_city = buyerObj.optString("addr_city");
				String addr_district = buyerObj.optString("addr_district");
				String addr_block = buyerObj.optString("addr_block");
				String addr_home = buyerObj.optString("addr_home");
				String addr = buyerObj.optString("addr");
				
				AddressBean addressBean = new AddressBean();
				addressBean.setName(pname);
				addressBean.setPhoneNumber(pphone);
				addressBean.setProvince(addr_province);
				addressBean.setCity(addr_city);
				addressBean.setDistrict(addr_district);
				addressBean.setBlock(addr_block);
				addressBean.setHome(addr_home);
				addressBean.setAddress(addr);
				
				// 配送信息
				String deliver_code = detailObj.optString("deliver_code");
				String deliver_time = detailObj.optString("deliver_time");
				String deliver_type = detailObj.optString("deliver_type");
				
				orderDetailBean.setDeliverAddress(addressBean);
				orderDetailBean.setDeliverTime(deliver_time);
				orderDetailBean.setDeliverCode(deliver_code);
				orderDetailBean.setDeliverType(deliver_type);
				
				List<OrderDeliverDetail> deliverDetails = new ArrayList<OrderDetailBean.OrderDeliverDetail>();
				JSONArray deliverDetalJsonArray = detailObj.optJSONArray("deliver_details");
				// A missing deliver_details array leaves an empty list rather than null. Each
				// entry passes time, id and content to the OrderDeliverDetail constructor in that
				// order.
				if (deliverDetalJsonArray != null){
					int deliverDetailCount = deliverDetalJsonArray.length();
					for (int i = 0; i < deliverDetailCount; i++){
						JSONObject deliverObj = deliverDetalJsonArray.getJSONObject(i);
						String time = deliverObj.optString("time");
						String deliverDetailId = deliverObj.optString("id");
						String content = deliverObj.optString("content");
						OrderDeliverDetail orderDeliverDetail = new OrderDeliverDetail(time, deliverDetailId, content);
						deliverDetails.add(orderDeliverDetail);
					}
				}
				
				orderDetailBean.setDeliverDetails(deliverDetails);
				taskResult.setModel(KEY_ORDER_DETAIL, orderDetailBean);
			}

			return taskResult;
		} catch (HdHttpRequestException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (HdHttpResponseException e) {
			e.printStackTrace();
			throw new ServiceException(e.getStatusCode(), e.getMessage(), e);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServiceException(-2, e.getMessage(), e);
		}
	}
	
	/* 返回数据KEY */
	// 订单号
	public static final String KEY_ORDER_NO = "orderno";
	
	// 订单ID
	public static final String KEY_ORDER_ID = "orderid";
	
	// 总商品价格
	public static final String KEY_PRODUCT_PRICE = "product_price";
	
	// 配送价格
	public static final String KEY_DELIVER_PRICE = "deliver_price";
	
	// 总金额价格
	public static final String KEY_TOTAL_PAY = "totalpay";
	
	// 需支付金额价格
	public static final String KEY_NEED_PAY = "needpay";
	
	// 支付提示信息
	public static final String KEY_PAYMSG = "paymsg";
	
	// 分页大小
	public static final String KEY_PAGESIZE = "pagesize";
	
	// 最后一个元素的ID
	public static final String KEY_LASTID = "lastid";
	
	// 是否还有更多
	public static final String KEY_HASMORE = "hasmore";
	
	// 订单列表
	public static final String KEY_ORDER_LIST = "order_list";
	
	// 订单详情
	public static final String KEY_ORDER_DETAIL = "order_detail";
}
