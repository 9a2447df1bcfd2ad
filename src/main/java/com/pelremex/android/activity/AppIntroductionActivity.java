/*
 * Shows the app introduction page in a WebView. The path comes from AboutActivity and is appended
 * to a fixed host; an empty path shows the empty view instead.
 */
package com.pelremex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelremex.android.R;

public class AppIntroductionActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_introduction);
		WebView webView = (WebView) findViewById(R.id.webview);
		String url = AboutActivity.getAppIntroductionUrl(this);
		if (!TextUtils.isEmpty(url)) {
			
			webView.loadUrl("http://gateway.shopapp.example" + url);
		} else {
			
			showEmptyView();
		}
	}
}
