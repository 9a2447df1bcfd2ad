/*
 * Builds an Alipay order string from the caller's order fields plus fixed merchant and service
 * values, hands it to the Alipay SDK's PayTask, and wraps the SDK's raw reply in a PayResult.
 * doPay blocks until the SDK returns.
 */
package com.pelremex.android.biz.service;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.pelremex.android.utils.alipay.PayResult;

/**
 * 支付宝支付
 */
public class AlipayService {

	// 商户PID
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER";
	// 商户收款账号
	private static final String SELLER = "YOUR_ALIPAY_SELLER";

	/**
	 * 调起支付宝支付，PayTask.pay() 会阻塞，必须在工作线程调用
	 */
	public static PayResult doPay(Activity activity, String subject, String body,
			String totalFee, String tradeNo, String notifyUrl) {
		String orderInfo = getOrderInfo(subject, body, totalFee, tradeNo, notifyUrl);
		PayTask payTask = new PayTask(activity);
		String result = payTask.pay(orderInfo);
		return new PayResult(result);
	}

	private static String getOrderInfo(String subject, String body, String totalFee,
			String tradeNo, String notifyUrl) {
		// Joins key="value" pairs with & in a fixed order and appends each caller value exactly as
		// given. The last four pairs are constant, so every order uses the same service, payment
		// type, charset and it_b_pay value.
		StringBuilder orderInfo = new StringBuilder();
		orderInfo.append("partner=\"").append(PARTNER).append("\"");
		orderInfo.append("&seller_id=\"").append(SELLER).append("\"");
		orderInfo.append("&out_trade_no=\"").append(tradeNo).append("\"");
		orderInfo.append("&subject=\"").append(subject).append("\"");
		orderInfo.append("&body=\"").append(body).append("\"");
		orderInfo.append("&total_fee=\"").append(totalFee).append("\"");
		orderInfo.append("&notify_url=\"").append(notifyUrl).append("\"");
		orderInfo.append("&service=\"mobile.securitypay.pay\"");
		orderInfo.append("&payment_type=\"1\"");
		orderInfo.append("&_input_charset=\"utf-8\"");
		orderInfo.append("&it_b_pay=\"30m\"");
		return orderInfo.toString();
	}
}
