// Stand-in for the Umeng social SDK's SocializeListeners (com.umeng.socialize.controller.listener):
// the two callbacks LoginActivity implements for the WeChat sign-in.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

	/**
	 * Authorisation callbacks, called on the main thread.
	 */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	/**
	 * Platform user info callbacks; status 200 means the info map is filled.
	 */
	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}
}
