/*
 * Turns a JSON array of banners into BannerBean objects and keeps the latest result in a static
 * list, which getBannersDataFromCache returns directly. Banner JSON is saved as given to a private
 * file. loadBannersData reads that file and parses it the same way, so it also refreshes the
 * static list.
 */
package com.pelremex.android.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelremex.android.DuduApplication;
import com.pelremex.android.biz.bean.BannerBean;
import com.pelremex.android.biz.bean.CommandBean;
import com.lee.android.utils.Utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerDataManager {
	
	private static List<BannerBean> sBannerList = new ArrayList<BannerBean>();
	
	/**
	 * 从本地缓存获取banners数据
	 * 
	 * @return 如果未缓存返回null，否则返回banner列表
	 */
	public static List<BannerBean> loadBannersData() {
		// Returns null when the file is missing or does not hold a valid JSON array; the static
		// list is then left untouched.
		Context context = DuduApplication.getAppContext();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput("banners.json");
			String json = Utility.streamToString(fis);
			JSONArray jsonArray = new JSONArray(json);
			return parseBanners(jsonArray);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			Utility.closeSafely(fis);
		}
		return null;
	}
	
	public static List<BannerBean> getBannersDataFromCache() {
		return sBannerList;
	}
	
	public static void saveBannersData(String localData) {
		Context context = DuduApplication.getAppContext();
		Utility.cache(context, "banners.json", localData, Context.MODE_PRIVATE);
	}
	
	public static List<BannerBean> parseBanners(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}
		List<BannerBean> bannerList = new ArrayList<BannerBean>();
		try {
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject bannerObj = jsonArray.getJSONObject(i);
				JSONObject commandObj = bannerObj.optJSONObject("command");
				String url = bannerObj.optString("url");
				// The command is optional: without a command object it stays null; otherwise page
				// becomes its type (0 when absent) and data its data (empty when absent).
				CommandBean command = null;
				if (commandObj != null) {
					command= new CommandBean();
					int page = commandObj.optInt("page");
					String data = commandObj.optString("data");
					command.setData(data);
					command.setType(page);
				}
				
				// A banner with an empty url is skipped.
				if (TextUtils.isEmpty(url)) {
					continue;
				}
				BannerBean bannerBean = new BannerBean().setImageUrl(url).setCommand(command);
				
				bannerList.add(bannerBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The static list is replaced even when no banner was kept, so the cache can become empty.
		sBannerList.clear();
		sBannerList.addAll(bannerList);
		
		return bannerList;
	}
	
	public static synchronized void clear() {
		sBannerList.clear();
	}
}
