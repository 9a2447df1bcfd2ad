// Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK can't be had): there is no
// analytics service here, so page resumes and pauses are not reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
