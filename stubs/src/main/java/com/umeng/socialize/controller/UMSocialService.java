// Stand-in for the Umeng social SDK's UMSocialService (com.umeng.socialize.controller). WeChat
// can't be reached here, so the authorisation completes at once and the platform info (openid,
// nickname, sex, headimgurl) is read from stubs/wechat-signin.properties (relative to the
// working directory, the project root under Maven). Callbacks run on the main thread, as the
// SDK's do.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UMSocialService {

	static final String SETTINGS_FILE = "stubs/wechat-signin.properties";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Properties settings;
				try {
					settings = loadSettings();
				} catch (IOException e) {
					listener.onError(new SocializeException(e.getMessage()), platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("uid", settings.getProperty("openid"));
				value.putString("openid", settings.getProperty("openid"));
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Properties settings;
				try {
					settings = loadSettings();
				} catch (IOException e) {
					listener.onComplete(-1, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("openid", settings.getProperty("openid"));
				info.put("nickname", settings.getProperty("nickname"));
				info.put("sex", Integer.valueOf(settings.getProperty("sex", "0").trim()));
				info.put("headimgurl", settings.getProperty("headimgurl"));
				listener.onComplete(200, info);
			}
		});
	}

	private static Properties loadSettings() throws IOException {
		Properties settings = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(new File(SETTINGS_FILE)),
				StandardCharsets.UTF_8);
		try {
			settings.load(reader);
		} finally {
			reader.close();
		}
		return settings;
	}
}
