/*
 * Opens URLs in the shared web browser screen and gives the loaded page a JavaScript bridge into
 * the app. The static helpers put the URL under the "extra_url" extra, which WebBrowserActivity is
 * expected to read. onCreate registers the bridge object on the WebView. setContentView restyles
 * the action bar and status bar every time content is set. Bridge calls arrive off the main
 * thread, so their UI work is posted to the application's main handler before it touches screens
 * or the cart.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.pelremex.android.DuduApplication;
import com.lee.android.NoProGuard;
import com.pelremex.android.R;
import com.pelremex.android.biz.ProductDataManager;
import com.pelremex.android.biz.bean.ProductBean;
import com.lee.android.activity.WebBrowserActivity;
import com.lee.android.app.ActionBar;
import com.lee.android.app.SystemBarTintManager;
import com.lee.android.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserActivity extends WebBrowserActivity {
	
	/**
	 * An empty or null URL starts nothing.
	 */
	public static void openBrowserActivity(Context context, String url) {
		
		if (!TextUtils.isEmpty(url)) {
			
			Intent intent = new Intent(context, BrowserActivity.class);
			intent.putExtra("extra_url", url);
			Utility.startActivitySafely(context, intent, false);
		}
	}
	
	/**
	 * Only fills in the caller's intent; starting it is left to the caller.
	 */
	public static void setIntent(Context context, Intent intent, String url) {
		
		intent.setClass(context, BrowserActivity.class);
		intent.putExtra("extra_url", url);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		WebView webView = getWebView();
		
		if (webView != null) {
			
			// Page scripts reach the bridge methods through the global name "duduobj", for example
			// duduobj.productDetail(id).
			webView.addJavascriptInterface(new JavascriptInterfaceObject(),
					"duduobj");
		}
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		
		// Runs after the base layout is set, so the action bar returned below already exists to be
		// styled.
		setActionBarBackgroundColor(MainActivity.ACTION_BAR_COLOR);
		
		ActionBar actionBar = getBdActionBar();
		if (actionBar != null) {
			
			actionBar.setLeftZoneImageSrc(R.drawable.toptab_back_white);
			actionBar.setLeftTitle(null);
			actionBar.setBackImageViewShow(true);
		}
		
		onSetStatusBarColor();
	}

	@Override
	public SystemBarTintManager getSystemBarTintManager() {
		
		return super.getSystemBarTintManager();
	}

	public void onSetStatusBarColor() {
		setStatusBarTintEnabled(true);
		setStatusBarTintColor(MainActivity.STATUS_BAR_COLOR);
	}

	
	/**
	 * WebView calls these methods on its own background thread, not the main thread. That is why
	 * each one posts its screen or cart work to the main handler.
	 */
	public class JavascriptInterfaceObject implements NoProGuard {
		
		/**
		 * 
		 * @param params :productId
		 */
		@JavascriptInterface
		public void productDetail(String params) {
			
			Log.d("BrowserActivity", "Web API productDetail params = " + params);
			
			if (!TextUtils.isEmpty(params)) {
				
				// The whole argument string is taken as the product id; it is not parsed as JSON.
				final String id = params;
				
				DuduApplication.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						
						ProductDetailActivity.openProductDetailActivity(
								BrowserActivity.this, id);
					}
				});
			} else {
				
				Toast.makeText(getApplicationContext(), "打开商品详情失败，商品ID为空",
						Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * 
		 * @param params:productId, name, price, desc, pic, detailUrl
		 */
		@JavascriptInterface
		public void addToCart(String params) {
			
			Log.d("BrowserActivity", "Web API productDetail params = " + params);
			
			if (!TextUtils.isEmpty(params)) {
				
				final String jsonString = params;
				
				DuduApplication.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							
							// Reads keys id, name, price, desc, pic and detailUrl. optString gives
							// "" for any missing key. Malformed JSON is only logged, and nothing
							// is added to the cart.
							JSONObject jsonObj = new JSONObject(jsonString);
							
							String id = jsonObj.optString("id");
							String name = jsonObj.optString("name");
							String price = jsonObj.optString("price");
							String desc = jsonObj.optString("desc");
							String pic = jsonObj.optString("pic");
							String detailUrl = jsonObj.optString("detailUrl");
							
							ProductBean productBean = new ProductBean();
							productBean.setId(id);
							productBean.setName(name);
							productBean.setPrice(price);
							productBean.setDescription(desc);
							productBean.setImageUrl(pic);
							productBean.setDetailUrl(detailUrl);
							
							ProductDataManager.getInstance().addProductToCart(productBean);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				
				Toast.makeText(getApplicationContext(), "添加到购物车失败，参数为空",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
