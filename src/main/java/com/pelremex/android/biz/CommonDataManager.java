/*
 * Caches two JSON payloads in private files, the order filter and the splash screen, and parses
 * each one back. cacheSplashData also starts loading the splash image from its url right away.
 * getOrderFilterData returns the filter name-value pairs in file order, and getSplashData packs
 * the splash fields into a ResultSupport keyed by field name.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.result.ResultSupport;
import com.lee.android.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDataManager {

	
	public static void cacheOrderData(String orderData) {
		Utility.cache(DuduApplication.getAppContext(), "order_filter.json", orderData, Context.MODE_PRIVATE);
	}

	public static void cacheSplashData(String splashData) {
		// The text is written before it is parsed, so even unparsable data is stored; a JSON error
		// only skips the image load.
		Utility.cache(DuduApplication.getAppContext(), "splash.json", splashData, Context.MODE_PRIVATE);
		
		try {
			JSONObject jsonObject = new JSONObject(splashData);
			String url = jsonObject.optString("url");
			if (!TextUtils.isEmpty(url)) {
				//预加载图片
				ImageLoader.getInstance().loadImage(url, null);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static HashMap<String, Integer> getOrderFilterData() {

		// A LinkedHashMap keeps file order; a repeated name replaces the earlier value but keeps
		// its first position. A missing file gives an empty map, and a parse error returns what
		// was read before it.
		HashMap<String, Integer> values = new LinkedHashMap<String, Integer>();
		Context context = DuduApplication.getAppContext();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("order_filter.json");
			String json = Utility.streamToString(fis);
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				JSONArray filterArray = jsonObject.optJSONArray("filter");
				if (filterArray != null) {
					int length = filterArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObj = filterArray.getJSONObject(i);
						String key = jObj.optString("name");
						// Entries without a name are skipped, and a missing value becomes 0.
						int val = jObj.optInt("value");
						if (!TextUtils.isEmpty(key)) {
							values.put(key, val);
						}
					}
				}
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.closeSafely(fis);
		}
		return values;
	}
	
	/**
	 * Returns null for a missing file, empty text or invalid JSON.
	 */
	public static ResultSupport getSplashData() {
		Context context = DuduApplication.getAppContext();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("splash.json");
			String json = Utility.streamToString(fis);
			
			if (TextUtils.isEmpty(json)) {
				return null;
			}
			
			JSONObject jsonObject = new JSONObject(json);
			String url = jsonObject.optString("url");
			String isopen = jsonObject.optString("isopen");
			// time is 0 when absent, and isopen is read as a string that is empty when absent.
			int time = jsonObject.optInt("time");
			JSONObject commandObj = jsonObject.optJSONObject("command");
			ResultSupport resultSupport = new ResultSupport(true);
			resultSupport.setModel("url", url);
			resultSupport.setModel("isopen", isopen);
			resultSupport.setModel("time", time);
			
			// page and data are stored only when a command object exists.
			if(commandObj != null) {
				int page = commandObj.optInt("page");
				String data = commandObj.optString("data");
				
				resultSupport.setModel("page", page);
				resultSupport.setModel("data", data);
			}
			return resultSupport;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.closeSafely(fis);
		}
		return null;
	}
	
}
