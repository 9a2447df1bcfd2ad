/*
 * Opens the shared pay-result check for an Alipay trade. The trade number and the address of the
 * check API travel in the Intent, and onCreate passes them to checkPayResultTask from
 * BasePayEntryActivity.
 */
package com.pelremex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lee.android.utils.Utility;

public class AlipayEntryActivity extends BasePayEntryActivity {

	public static void openAlipayEntryActivity(final Context context, final String tradeNo) {
		// Uses a fixed default endpoint when the caller gives none.
		openAlipayEntryActivity(context, tradeNo, "https://gateway.shopapp.example/dudu/order/ispayed");
	}
	
	public static void openAlipayEntryActivity(final Context context, final String tradeNo,
			final String chekPayApi) {
		Intent intent = new Intent(context, AlipayEntryActivity.class);
		intent.putExtra("key_tradeNo", tradeNo);
		intent.putExtra("key_apiUrl", chekPayApi);
		Utility.startActivitySafely(context, intent, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tradeNo = getIntent().getStringExtra("key_tradeNo");
		String url = getIntent().getStringExtra("key_apiUrl");
		checkPayResultTask(tradeNo, url);
	}
}
