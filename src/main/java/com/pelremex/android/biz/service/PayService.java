/*
 * Wraps the order payment endpoints and drives the client-side payment flow. prePay, the
 * four-argument doPay, doCashPay and checkPayResult each send a GET with the order id plus default
 * parameters. Each copies the JSON error number and message into a ResultSupport and, on error
 * number 0, marks it successful; prePay and doPay also store a parsed bean under KEY_ORDER_PREPAY
 * or KEY_ORDER_PAY. The activity-level doPay chains five tasks that alternate between UI and
 * worker threads: show a loading view, call the network doPay, hide the view, start the payment
 * for the returned pay type, then route the outcome on the UI thread and notify the listener.
 */
package com.pelremex.android.biz.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelremex.android.R;
import com.pelremex.android.activity.AlipayEntryActivity;
import com.pelremex.android.activity.ProductCashPayActivity;
import com.pelremex.android.biz.bean.OrderPayBean;
import com.pelremex.android.biz.bean.PayInfoBean;
import com.pelremex.android.biz.exception.ServiceException;
import com.pelremex.android.biz.result.ResultSupport;
import com.pelremex.android.net.HdHttpRequestException;
import com.pelremex.android.net.HdHttpResponse;
import com.pelremex.android.net.HdHttpResponseException;
import com.pelremex.android.utils.L;
import com.pelremex.android.utils.Utils;
import com.pelremex.android.utils.alipay.PayResult;
import com.lee.android.app.BaseActivity;
import com.lee.android.app.BaseApplication;
import com.lee.android.app.task.Task;
import com.lee.android.app.task.TaskManager;
import com.lee.android.app.task.TaskOperation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务类
 * 
 */
public class PayService extends AbstractService {

	/**
	 * Model key under which the four-argument doPay stores the PayInfoBean that the task chain
	 * reads back.
	 */
	public static final String KEY_ORDER_PAY = "order_pay";
	/**
	 * Model key under which prePay stores the OrderPayBean with prices and available pay ways.
	 */
	public static final String KEY_ORDER_PREPAY = "order_prepay";

	/**
	 * Callback the task chain invokes on the UI thread once a payment has been handed off. It is
	 * not invoked when the request failed or the pay type was rejected, because those paths empty
	 * the task params.
	 */
	public interface OnHandleResultListener {
		public void handleResult();
	}

	public PayService(Context context) {
		super(context);
	}

	/**
	 * 支付准备，可用的支付方式
	 * 
	 * @param orderId
	 * @return
	 * @throws ServiceException
	 */
	public ResultSupport prePay(String orderId) throws ServiceException {
		// Only the id parameter is added here; addDefaultParams has already extended the URL with
		// the shared default parameters.
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/dudu/order/prepay";
			url = addDefaultParams(url, true);
			L.d(url);

			params.add(new BasicNameValuePair("id", orderId));
			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			// The result code and message are recorded before the success check, so callers see
			// the server's error number and text even when the request failed logically.
			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);

			// Prices are kept as the raw strings from the JSON. With org.json's optString, a
			// missing key becomes an empty string rather than null.
			if (errorNo == 0) {
				taskResult.setSuccess(true);
				String addressType = object.optString("address_type");
				String productPrice = object.optString("products_price");
				String deliverPrice = object.optString("deliver_price");
				String totalpay = object.optString("totalpay");
				String needpay = object.optString("needpay");

				OrderPayBean orderPayBean = new OrderPayBean();
				orderPayBean.setAddressType(addressType);
				orderPayBean.setProductPrice(productPrice);
				orderPayBean.setDeliverPrice(deliverPrice);
				orderPayBean.setTotalPay(totalpay);
				orderPayBean.setNeedPay(needpay);

				// The payway array is optional. When it is absent, setOrderPayTypes is never
				// called and the bean keeps whatever default OrderPayBean has.
				JSONArray paywayArray = object.optJSONArray("payway");
				if (paywayArray != null) {
					int length = paywayArray.length();
					List<OrderPayBean.OrderPayType> orderPayTypes = new ArrayList<OrderPayBean.OrderPayType>();
					for (int i = 0; i < length; i++) {
						JSONObject obj = paywayArray.getJSONObject(i);

						// optInt yields 0 for a missing or non-numeric field, so an entry without
						// "enabled" is stored as 0. With two array entries, the list ends up with
						// two OrderPayType objects in array order.
						int payType = obj.optInt("payType");
						int enabled = obj.optInt("enabled");
						String payName = obj.optString("payName");
						String notes = obj.optString("notes");

						OrderPayBean.OrderPayType orderPayType = new OrderPayBean.OrderPayType();
						orderPayType.setPayType(payType);
						orderPayType.setPayEnabled(enabled);
						orderPayType.setPayName(payName);
						orderPayType.setPayNotes(notes);

						orderPayTypes.add(orderPayType);
					}

					orderPayBean.setOrderPayTypes(orderPayTypes);
				}

				// The bean is stored only on error number 0. On failure the result carries the
				// code and message but no KEY_ORDER_PREPAY model.
				taskResult.setModel(KEY_ORDER_PREPAY, orderPayBean);
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ServiceException(-2, e.getMessage(), e);
		}
	}

	/**
	 * 调用支付接口
	 * 
	 * @param url
	 * @param orderId
	 * @param payType
	 * @param deliveryTime
	 * @return
	 * @throws ServiceException
	 */
	public ResultSupport doPay(String url, String orderId, String payType,
			String deliveryTime) throws ServiceException {
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The endpoint URL comes from the caller, so the same method serves whatever pay API
			// URL the activity passes in.
			url = addDefaultParams(url, true);
			L.d(url);

			params.add(new BasicNameValuePair("id", orderId));
			params.add(new BasicNameValuePair("paytype", payType));
			// deliver_time is sent only when a delivery time is given; null omits the parameter
			// entirely.
			if (deliveryTime != null) {
				params.add(new BasicNameValuePair("deliver_time", deliveryTime));
			}

			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);

			// Only opt* accessors are used below, so malformed or missing fields give defaults
			// instead of throwing, and no JSONException handler is needed.
			if (errorNo == 0) {
				taskResult.setSuccess(true);
				JSONObject payObj = object.optJSONObject("payInfo");
				if (payObj != null) {
					int type = payObj.optInt("payType");
					String subject = payObj.optString("subject");
					String body = payObj.optString("body");
					String notify_url = payObj.optString("notify_url");
					String out_trade_no = payObj.optString("out_trade_no");
					String total_fee = payObj.optString("total_fee");
					// hasphone is turned into a boolean by comparing with 1. Any other value,
					// including a missing field read as 0, means false.
					int hasphone = payObj.optInt("hasphone");
					String balance = payObj.optString("balance");

					PayInfoBean payInfoBean = new PayInfoBean();
					payInfoBean.setPayType(type);
					payInfoBean.setSubject(subject);
					payInfoBean.setBody(body);
					payInfoBean.setNotifyUrl(notify_url);
					payInfoBean.setTradeNo(out_trade_no);
					payInfoBean.setTotalFee(total_fee);
					payInfoBean.setHasPhone(hasphone == 1);
					payInfoBean.setBalance(balance);
					taskResult.setModel(KEY_ORDER_PAY, payInfoBean);
				}
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		}
	}

	/**
	 * 货到付款
	 * 
	 * @param orderId
	 * @param phoneNo
	 * @param code
	 * @return
	 * @throws ServiceException
	 */
	public ResultSupport doCashPay(String orderId, String phoneNo, String code)
			throws ServiceException {
		// Sends the phone number and SMS code along with the order id. Success is signalled only
		// by the result flag; no model is stored.
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String url = "https://gateway.shop.example/dudu/order/cash_pay";
			url = addDefaultParams(url, true);
			L.d(url);

			params.add(new BasicNameValuePair("id", orderId));
			params.add(new BasicNameValuePair("phone", phoneNo));
			params.add(new BasicNameValuePair("smscode", code));
			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);

			if (errorNo == 0) {
				taskResult.setSuccess(true);
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		}
	}

	/**
	 * 检查支付结果
	 * 
	 * @param url
	 * @param orderId
	 * @return
	 * @throws ServiceException
	 */
	public ResultSupport checkPayResult(String url, String orderId)
			throws ServiceException {
		// Queries the caller-supplied URL for an order's payment status and returns a result whose
		// success flag mirrors error number 0.
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			url = addDefaultParams(url, true);
			L.d(url);

			params.add(new BasicNameValuePair("id", orderId));
			ResultSupport taskResult = new ResultSupport();

			HdHttpResponse res = httpClient.get(url, params);
			JSONObject object = res.asJSONObject();
			L.d(object.toString());

			int errorNo = getErrorNo(object);
			String errorMsg = getErrorMsg(object);
			taskResult.setResultCode(errorNo);
			taskResult.setResultMsg(errorMsg);
			if (errorNo == 0) {
				taskResult.setSuccess(true);
			}
			return taskResult;
		} catch (HdHttpRequestException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		} catch (HdHttpResponseException ex) {
			ex.printStackTrace();
			throw new ServiceException(ex.getStatusCode(), ex.getMessage(), ex);
		}
	}

	/**
	 * 支付
	 * 
	 * @param activity
	 * @param payApiUrl
	 * @param ispayApiUrl
	 * @param orderId
	 * @param orderNo
	 * @param payType
	 * @param deliverTime
	 * @param listener
	 */
	public void doPay(final BaseActivity activity, final String payApiUrl,
			final String ispayApiUrl, final String orderId,
			final String orderNo, final int payType, final String deliverTime,
			final OnHandleResultListener listener) {
		// A separate PayService bound to the activity performs the network call inside the worker
		// task.
		final PayService payService = new PayService(activity);
		String threadName = Utils.getStandardThreadName("do_pay_task");
		TaskManager tm = new TaskManager(threadName);
		// Tasks run in the order they are chained. Each task's TaskOperation carries task params
		// forward, so later tasks read what earlier ones set.
		tm.next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				activity.showLoadingView("正在支付...");
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// A ServiceException is converted into an unsuccessful ResultSupport carrying the
				// exception message, so the next tasks always receive a result object rather than
				// an exception.
				ResultSupport result = null;
				try {
					result = payService.doPay(payApiUrl, orderId,
							String.valueOf(payType), deliverTime);
				} catch (ServiceException e) {
					e.printStackTrace();
					result = new ResultSupport(false);
					result.setResultMsg(e.getMessage());
				}
				operation.setTaskParams(new Object[] { result });
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// The loading view is dismissed before the channel-specific work starts, whether
				// the request succeeded or not.
				activity.dismissLoadingView();
				return operation;
			}
		}).next(new Task(Task.RunningStatus.WORK_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// Runs on a worker thread, which is why messages go through showMsg, which posts
				// to the main handler instead of creating the Toast directly.
				Object[] params = operation.getTaskParams();
				if (params != null && params.length > 0) {
					ResultSupport result = (ResultSupport) params[0];
					if (result.isSuccess()) {
						PayInfoBean payInfoBean = (PayInfoBean) result
								.getModel(KEY_ORDER_PAY);
						if (payInfoBean != null) {
							int payType = payInfoBean.getPayType();
							String subject = payInfoBean.getSubject();
							String body = payInfoBean.getBody();
							String notifyUrl = payInfoBean.getNotifyUrl();
							String tradeNo = payInfoBean.getOutTradeNo();
							String totalFee = payInfoBean.getTotalFee();
							boolean hasPhone = payInfoBean.hasPhone();
							String balance = payInfoBean.getBalance();
							// Task params are rebuilt per pay type as [payType, tradeNo,
							// extra...]. The UI task that follows unpacks this same layout, so
							// both must change together.
							if (payType == 2) {
								// The PayResult returned by AlipayService.doPay is carried to the
								// next task, which interprets it on the UI thread.
								PayResult payResult = AlipayService.doPay(
										activity, subject, body, totalFee,
										tradeNo, notifyUrl);
								operation.setTaskParams(new Object[] { payType,
										tradeNo, payResult });
							} else if (payType == 1) {
								WeiXinPayService wxPayService = new WeiXinPayService(
										activity);
								// The trade number and the pay-status URL are handed to
								// WeiXinPayService statically before the payment starts, and the
								// service instance is passed on for handlePayResult.
								WeiXinPayService.setTradeNo(tradeNo,
										ispayApiUrl);
								wxPayService.doPay(subject, body, totalFee,
										tradeNo, notifyUrl);
								operation.setTaskParams(new Object[] { payType,
										tradeNo, wxPayService });
							} else if (payType == 3) {
								// Pay type 3 starts no external payment here. It forwards fee,
								// phone flag and balance so the UI task can open the cash-pay
								// screen.
								operation.setTaskParams(new Object[] { payType,
										tradeNo, totalFee, hasPhone, balance });
							} else {
								// Emptying the params makes the final task skip both the routing
								// and the listener callback.
								operation.setTaskParamsEmpty();
								showMsg("支付方式不正确");
							}
						} else {
							operation.setTaskParamsEmpty();
						}
					} else {
						// An empty server message falls back to the generic network error string
						// from resources.
						String error = result.getResultMsg();
						if (TextUtils.isEmpty(error)) {
							error = context
									.getResources()
									.getString(
											R.string.error_net_message);
						}
						operation.setTaskParamsEmpty();
						showMsg(error);
					}
				}
				return operation;
			}
		}).next(new Task(Task.RunningStatus.UI_THREAD) {
			@Override
			public TaskOperation onExecute(TaskOperation operation) {
				// Reached with empty params after any failure or unknown pay type, in which case
				// nothing is opened and the listener is not called.
				Object[] params = operation.getTaskParams();
				if (params != null && params.length > 0) {
					// The casts rely on the layout set in the previous task: index 0 is the boxed
					// pay type, index 1 the trade number.
					int payType = (Integer) params[0];
					String tradeNo = (String) params[1];
					if (payType == 2) { // 支付宝支付
						PayResult payResult = (PayResult) params[2];
						handleAlipayResult(activity, payResult, tradeNo,
								ispayApiUrl);
					} else if (payType == 1) {
						WeiXinPayService wxPayService = (WeiXinPayService) params[2];
						wxPayService.handlePayResult();
					} else if (payType == 3) {
						// Indexes 2 to 4 hold total fee, phone flag and balance only for pay type
						// 3, matching the array built in the worker task.
						String totalFee = (String) params[2];
						boolean hasPhone = (Boolean) params[3];
						String balance = (String) params[4];
						ProductCashPayActivity.startProductCashPayActivity(
								context, orderId, orderNo, totalFee, hasPhone,
								balance);
					}

					if (listener != null) {
						listener.handleResult();
					}
				}
				return operation;
			}
		});
		tm.execute();
	}

	private void handleAlipayResult(Context context, PayResult payResult,
			String tradeNo, String ispayApiUrl) {
		// A null result or error code 1 shows a failure toast. Codes 0 and 2 open
		// AlipayEntryActivity with the trade number and status URL, and every other code also
		// shows the failure toast.
		if (payResult == null || payResult.getErrorCode() == 1) {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		} else if (payResult.getErrorCode() == 0
				|| payResult.getErrorCode() == 2) {
			AlipayEntryActivity.openAlipayEntryActivity(context, tradeNo,
					ispayApiUrl);
		} else {
			Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the toast to the main handler so it can be called from worker-thread tasks; it uses
	 * the service's own context, not the activity.
	 */
	private void showMsg(final String text) {
		BaseApplication.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
