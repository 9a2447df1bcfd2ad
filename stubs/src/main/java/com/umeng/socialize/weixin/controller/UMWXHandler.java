// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize.weixin.controller): the
// SDK adds WeChat sign-in with it; UMSocialService here signs in with WeChat without it.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}
}
