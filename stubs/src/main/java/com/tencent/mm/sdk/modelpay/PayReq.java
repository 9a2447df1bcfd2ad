// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.modelpay.PayReq), which
// can't be had here: the payment request handed to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
}
