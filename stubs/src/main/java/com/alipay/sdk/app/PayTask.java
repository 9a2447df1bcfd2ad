// Stand-in for the Alipay mobile payment SDK (alipaySdk.jar, com.alipay.sdk.app.PayTask), which
// can't be had here. pay() answers at once, without any Alipay app or server: the order stays
// unpaid (resultStatus 6001, the answer the real SDK gives when the user leaves the cashier).
// Only a test's own call to setAnswerPaidForTest(true) makes it answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test-only switch; nothing in the app sets it. */
	private static volatile boolean sAnswerPaid = false;

	public static void setAnswerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	/**
	 * The activity is ignored; no cashier screen opens.
	 */
	public PayTask(Activity activity) {
	}

	/**
	 * Same answer format as the real SDK: resultStatus={..};memo={..};result={..}
	 */
	public String pay(String payInfo) {
		if (sAnswerPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
