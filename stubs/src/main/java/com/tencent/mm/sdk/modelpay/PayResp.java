// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.modelpay.PayResp), which
// can't be had here: WeChat's answer to a PayReq.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
