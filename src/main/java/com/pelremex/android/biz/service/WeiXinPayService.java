/*
 * Prepares and sends WeChat pay requests in two steps. doPay fills a PayReq from the app id, the
 * merchant id and the server's prepay id, and handlePayResult then registers the app and sends
 * that request to the WeChat client. Static fields hold the trade number and check URL from
 * setTradeNo until the result screen reads them; every instance shares them.
 */
package com.pelremex.android.biz.service;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付。支付结果由微信回调 wxapi.WXPayEntryActivity，该页面拿不到调用方的参数，
 * 所以订单号和查询支付结果的接口通过 setTradeNo 保存在这里。
 */
public class WeiXinPayService {

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 商户号
	private static final String PARTNER_ID = "YOUR_WEIXIN_PARTNER_ID";

	/**
	 * These are process-wide, and each setTradeNo call overwrites them, so only the latest order
	 * is remembered.
	 */
	private static String sTradeNo;
	private static String sCheckPayApiUrl;

	private final Context mContext;
	private final IWXAPI mWXApi;
	private PayReq mPayReq;

	public WeiXinPayService(Context context) {
		mContext = context;
		mWXApi = WXAPIFactory.createWXAPI(context, APP_ID);
	}

	public static void setTradeNo(String tradeNo, String checkPayApiUrl) {
		sTradeNo = tradeNo;
		sCheckPayApiUrl = checkPayApiUrl;
	}

	public static String getTradeNo() {
		return sTradeNo;
	}

	public static String getCheckPayApiUrl() {
		return sCheckPayApiUrl;
	}

	/**
	 * 生成微信支付请求（工作线程）。预支付单由服务器在 dopay 时生成，tradeNo 即预支付单号。
	 */
	public void doPay(String subject, String body, String totalFee, String tradeNo, String notifyUrl) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = tradeNo;
		req.packageValue = "Sign=WXPay";
		// The request is only stored here. handlePayResult must run afterwards on this same
		// instance to send it.
		mPayReq = req;
	}

	/**
	 * 调起微信客户端（UI线程），支付结果回到 WXPayEntryActivity
	 */
	public void handlePayResult() {
		// This stays false when doPay was never called or when sendReq reports failure, and both
		// cases show the same toast.
		boolean sent = false;
		if (mPayReq != null) {
			mWXApi.registerApp(APP_ID);
			sent = mWXApi.sendReq(mPayReq);
		}
		if (!sent) {
			Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
