// Stand-in for the Umeng social SDK's UMServiceFactory (com.umeng.socialize.controller): hands out
// a UMSocialService.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
