/*
 * Receives the payment response through IWXAPI.handleIntent, both on first launch and when
 * relaunched with a new intent. A zero errCode starts the server-side check from
 * BasePayEntryActivity using the trade number and URL held by WeiXinPayService; any other code
 * shows a toast and closes the screen.
 */
package com.pelremex.android.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelremex.android.activity.BasePayEntryActivity;
import com.pelremex.android.biz.service.WeiXinPayService;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页，由微信客户端启动。支付成功后向服务器确认支付结果。
 */
public class WXPayEntryActivity extends BasePayEntryActivity implements IWXAPIEventHandler {

	private IWXAPI mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(this, WeiXinPayService.APP_ID);
		mWXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the latest response for later reads.
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0) {
			checkPayResultTask(WeiXinPayService.getTradeNo(), WeiXinPayService.getCheckPayApiUrl());
		} else {
			// -2: 用户取消，其余为支付失败
			Toast.makeText(this, resp.errCode == -2 ? "支付已取消" : "支付失败", Toast.LENGTH_SHORT).show();
			forceFinish();
		}
	}
}
