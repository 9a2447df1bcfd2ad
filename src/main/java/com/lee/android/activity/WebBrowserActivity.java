/*
 * Shows a single page in a WebView that fills the activity. The address comes from the launching
 * intent's extra, or else from getUrl, which subclasses can override; when neither gives one, a
 * toast warns the user. The back key steps through the WebView's history before leaving the
 * activity, and each page title is copied to the action bar. Page, error, progress and download
 * events are only logged, and only when debugging is on.
 */
package com.lee.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lee.android.Configuration;
import com.lee.android.app.ActionBarBaseActivity;

/**
 * this activity used to used web browser to display page.
 */
public class WebBrowserActivity extends ActionBarBaseActivity {

	/**
	 * Intent extra key under which openBrowserActivity stores the address and from which onCreate
	 * reads it.
	 */
	public static final String EXTRA_KEY_URL = "extra_url";
	
	private static final String TAG = "WebBrowserActivity";
	/**
	 * Logging follows the shared configuration flag, which is declared false.
	 */
	private static final boolean DEBUG = Configuration.DEBUG;
	
	private WebView mWebView;
	private String mUrl;
	
	/**
	 * Open web browser activity.
	 * @param context context
	 * @param url url info
	 */
	public static void openBrowserActivity(Context context, String url) {
		Intent intent = new Intent(context, WebBrowserActivity.class);
		intent.putExtra(EXTRA_KEY_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null) {
			mUrl = intent.getStringExtra(EXTRA_KEY_URL);
		}
		// getUrl is the fallback for subclasses; the base version returns null, so here only the
		// extra yields an address.
		if(TextUtils.isEmpty(mUrl)) {
			mUrl = getUrl();
		}
		if(TextUtils.isEmpty(mUrl)) {
			mUrl = getUrl();
			// The view is still created and the load attempted after this warning.
			Toast.makeText(this, "The url is empty, please check parameter.", Toast.LENGTH_LONG).show();
		}
		mWebView = new WebView(this);
		setContentView(mWebView);
		// The clients are attached before loadUrl so that events from the first page reach them.
		init();
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the super call, while the activity still exists.
		mWebView.destroy();
		super.onDestroy();
	}
	
	protected WebView getWebView() {
		return mWebView;
	}
	
	/**
	 * Override this to supply an address when the intent carries none.
	 */
	protected String getUrl() {
		return null;
	}
	
	private void init() {
		mWebView.setWebViewClient(new WebViewClientImpl());
		mWebView.setWebChromeClient(new WebChromeClientImpl());
		mWebView.setDownloadListener(new DownloadListenerImpl());
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }
    
    private boolean keyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed only while there is history to go back to; otherwise it falls through
        // to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            result = true;
        }
        return result;
    }
	
	private class WebViewClientImpl extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onPageStarted(), url = " + url);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onPageFinished(), url = " + url);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onReceivedError(), errorCode = " +  errorCode + 
						", description = " +  description + ", failingUrl = " + failingUrl);
			}
		}
	}
	
	private class WebChromeClientImpl extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onReceivedTitle(), title = " +  title);
			}
			// Each title received replaces the action bar title.
			setActionBarTitle(title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onProgressChanged(), newProgress = " +  newProgress);
			}
		}
	}
	
	/**
	 * Downloads are only logged here; nothing is fetched.
	 */
	private class DownloadListenerImpl implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, 
				String mimetype, long contentLength) {
			if(DEBUG) {
				Log.d(TAG, "WebBrowserActivity onDownloadStart(), url = " +  url + 
						", contentDisposition = " + contentDisposition +
						", mimetype = " + mimetype + 
						", contentLength = " + contentLength + 
						", userAgent = " + userAgent);
			}
		}
	}
	
}
