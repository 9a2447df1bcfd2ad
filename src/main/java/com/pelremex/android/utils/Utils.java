/*
 * Stateless static helpers: thread naming handed to Utility, a price prefixed with the yuan sign,
 * and blocking waits.
 */
package com.pelremex.android.utils;

import com.lee.android.utils.Utility;

/**
 * 应用里的小工具
 */
public final class Utils {
	// 后台请求前的短暂等待，让加载界面先显示出来
	private static final long DELAY_TIME = 300;

	private Utils() {
	}

	public static String getStandardThreadName(String name) {
		return Utility.getStandardThreadName(name);
	}

	/**
	 * 价格文字，如 "7.5" 为 "¥7.5"
	 */
	public static String foramtPriceText(String price) {
		return "¥" + price;
	}

	/**
	 * 在工作线程里稍等一下
	 */
	public static void delay() {
		sleep(DELAY_TIME);
	}

	public static void sleep(long millis) {
		try {
			// Blocks the calling thread; an interrupt ends the wait early and the method returns
			// normally.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
