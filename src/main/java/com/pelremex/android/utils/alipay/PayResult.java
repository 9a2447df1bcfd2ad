/*
 * Parses the semicolon-separated result string, keeping only the resultStatus field, and maps it
 * to a three-way code; an empty or missing status falls to failure.
 */
package com.pelremex.android.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，解析 PayTask.pay() 返回的 "resultStatus={9000};memo={...};result={...}"
 */
public class PayResult {

	private String mResultStatus;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				mResultStatus = getValue(resultParam, "resultStatus");
			}
		}
	}

	/**
	 * 0: 支付成功(9000)；2: 支付结果确认中(8000)，需向服务器查询；1: 支付失败或取消
	 */
	public int getErrorCode() {
		if (TextUtils.equals(mResultStatus, "9000")) {
			return 0;
		} else if (TextUtils.equals(mResultStatus, "8000")) {
			return 2;
		}
		return 1;
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between "key={" and the last "}" of one field, e.g. "resultStatus={9000}"
		// gives "9000".
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}
}
