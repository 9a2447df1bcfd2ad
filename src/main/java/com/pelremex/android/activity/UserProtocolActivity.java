/*
 * Loads the user protocol page in a WebView. It takes a relative path from AboutActivity and
 * prefixes it with a fixed gateway host. When no path is available, it shows the empty view
 * instead.
 */
package com.pelremex.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelremex.android.R;

public class UserProtocolActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_user_protocol);
		final WebView webview = (WebView) findViewById(R.id.webview);
		final String url = AboutActivity.getUserProtocolUrl(this);
		if (!TextUtils.isEmpty(url)) {
			webview.loadUrl("http://gateway.mall.example" + url);
		} else {
			showEmptyView();
		}
	}

}
