// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.openapi.WXAPIFactory), which
// can't be had here. There is no WeChat app: sendReq answers a PayReq at once the way WeChat does,
// by starting the app's <package>.wxapi.WXPayEntryActivity with the answer in the intent, which
// handleIntent then hands to the activity's onResp. The answer is unpaid (errCode -2, the user
// left WeChat's cashier); only a test's own call to setAnswerPaidForTest(true) makes it paid (0).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

	/** Test-only switch; nothing in the app sets it. */
	private static volatile boolean sAnswerPaid = false;

	public static void setAnswerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Other requests, such as shares, fail here; WeChat's SDK sends them too.
				if (!(req instanceof PayReq)) {
					return false;
				}
				String pkg = context.getPackageName();
				Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_ERRCODE, sAnswerPaid ? 0 : -2);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
