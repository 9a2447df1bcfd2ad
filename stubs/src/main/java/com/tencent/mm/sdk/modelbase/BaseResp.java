// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.modelbase.BaseResp), which
// can't be had here: the base of WeChat's answers. errCode 0 is success, -1 an error, -2 the
// user cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
