// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask), a billing service that can't be had
// here. It always answers unpaid: resultStatus 6001, the payment left by the user. Only a test's
// own call to setResultStatusForTest makes it give another status; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public static void setResultStatusForTest(String status) {
		resultStatus = status;
	}

	/**
	 * orderInfo is ignored here, while the real PayTask sends it to Alipay.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={};result={}";
	}
}
