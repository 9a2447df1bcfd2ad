/*
 * Shows one help article in a WebView, using a path passed in the intent extra "key_help_url".
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.pelremex.android.R;
import com.lee.android.utils.Utility;

public class HelpDetailActivity extends ActionBarActivity {
	
	/**
	 * Callers go through this helper so the extra key matches the one onCreate reads.
	 */
	public static void startHelpDetailActivity(Context context, String url) {
		Intent intent = new Intent(context, HelpDetailActivity.class);
		intent.putExtra("key_help_url", url);
		Utility.startActivitySafely(context, intent, false);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_help_detail);
        
        String url = getIntent().getStringExtra("key_help_url");
        WebView webview = (WebView) findViewById(R.id.webview);
        if (!TextUtils.isEmpty(url)) {
        	// The extra is a path appended to a fixed base address. An empty or missing value
        	// shows the empty view instead.
        	webview.loadUrl("http://gateway.shop.example" + url);
        } else {
        	showEmptyView();
        }
	}
}
