// Stand-in for the WeChat open SDK (libammsdk.jar, com.tencent.mm.sdk.modelbase.BaseReq), which
// can't be had here: the base of the requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
