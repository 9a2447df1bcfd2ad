// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize.weixin.controller):
// adding it to the SDK is what lets UMSocialService sign in with SHARE_MEDIA.WEIXIN.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class UMWXHandler {

	private final String mAppId;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
	}

	public void addToSocialSDK() {
		UMSocialService.registerWeixin(mAppId);
	}
}
