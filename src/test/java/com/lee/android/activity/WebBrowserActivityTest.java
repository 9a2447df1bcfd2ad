/*
 * Checks that WebBrowserActivity loads the URL from its intent extra and copies the page title
 * into its action bar. The shadow records the last loaded URL, and the test drives the title by
 * calling the chrome client directly. The main looper is idled after setup and after the callback
 * so posted work runs before each assert.
 */
package com.lee.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

	@Test
	public void loadsUrlAndShowsPageTitle() {
		String url = "http://127.0.0.1/help.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowserActivity.class)
				.putExtra(WebBrowserActivity.EXTRA_KEY_URL, url);
		WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();

		WebView webView = activity.getWebView();
		ShadowWebView shadow = Shadows.shadowOf(webView);
		assertEquals(url, shadow.getLastLoadedUrl());

		// the page reports its <title> through the chrome client, as a real WebView does
		shadow.getWebChromeClient().onReceivedTitle(webView, "帮助中心");
		ShadowLooper.idleMainLooper();
		assertEquals("帮助中心", activity.getBdActionBar().getTitle());
	}
}
