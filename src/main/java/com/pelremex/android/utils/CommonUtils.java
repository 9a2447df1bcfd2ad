package com.pelremex.android.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelremex.android.activity.BrowserActivity;
import com.pelremex.android.activity.MainActivity;
import com.pelremex.android.activity.OrderDetailActivity;
import com.pelremex.android.activity.ProductCategoryActivity;
import com.pelremex.android.activity.ProductDetailActivity;
import com.pelremex.android.activity.ProductSearchActivity;
import com.pelremex.android.biz.bean.CommandBean;
import com.lee.android.utils.Utility;

/**
 * 执行服务端下发的命令（开屏图、横幅、推送）：命令的类型决定打开哪个页面，数据是该页面的参数。
 */
public class CommonUtils {

	/** 商品详情，数据为商品id */
	private static final int COMMAND_PRODUCT_DETAIL = 1;
	/** 分类商品列表，数据为分类id */
	private static final int COMMAND_PRODUCT_CATEGORY = 2;
	/** 商品搜索，数据为搜索词 */
	private static final int COMMAND_PRODUCT_SEARCH = 3;
	/** 网页，数据为url */
	private static final int COMMAND_WEB_PAGE = 4;
	/** 订单详情，数据为订单id */
	private static final int COMMAND_ORDER_DETAIL = 5;

	/**
	 * A command is valid when its type names one of the screens above and it carries data.
	 */
	public static boolean isCommandValid(CommandBean command) {
		// A null command or empty data is rejected before the type is read, so getType is never
		// called on null.
		if (command == null || TextUtils.isEmpty(command.getData())) {
			return false;
		}
		// Only types 1 to 5 count. Any other type from the server makes the command invalid, so
		// nothing is opened for it.
		switch (command.getType()) {
			case COMMAND_PRODUCT_DETAIL:
			case COMMAND_PRODUCT_CATEGORY:
			case COMMAND_PRODUCT_SEARCH:
			case COMMAND_WEB_PAGE:
			case COMMAND_ORDER_DETAIL:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Opens the command's screen; an invalid or missing command does nothing.
	 */
	public static void goCommand(Context context, CommandBean command) {
		// An invalid command starts nothing here. setCommandIntent instead falls back to the main
		// screen.
		if (isCommandValid(command)) {
			Intent intent = new Intent();
			setCommandIntent(context, command, intent);
			Utility.startActivitySafely(context, intent, false);
		}
	}

	/**
	 * Points the intent at the command's screen with its data. An invalid command points it at the
	 * main screen, so the intent still opens the app.
	 */
	public static void setCommandIntent(Context context, CommandBean command, Intent intent) {
		// Checked again because callers may use this method directly. An invalid command gets
		// MainActivity, so the intent always has a target.
		if (!isCommandValid(command)) {
			intent.setClass(context, MainActivity.class);
			return;
		}
		String data = command.getData();
		// Each screen's setIntent reads the raw data string: an id, a search word or a url.
		switch (command.getType()) {
			case COMMAND_PRODUCT_DETAIL:
				ProductDetailActivity.setIntent(context, intent, data);
				break;
			case COMMAND_PRODUCT_CATEGORY:
				ProductCategoryActivity.setIntent(context, intent, data);
				break;
			case COMMAND_PRODUCT_SEARCH:
				ProductSearchActivity.setIntent(context, intent, data);
				break;
			case COMMAND_WEB_PAGE:
				BrowserActivity.setIntent(context, intent, data);
				break;
			case COMMAND_ORDER_DETAIL:
				OrderDetailActivity.setIntent(context, intent, data);
				break;
			default:
				break;
		}
	}
}
