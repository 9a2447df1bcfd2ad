// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.openapi.IWXAPIEventHandler),
// which can't be had here: receives WeChat's answers through IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
