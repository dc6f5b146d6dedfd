// Stand-in for the Alipay SDK's PayTask (payment service, not rebuilt): nothing is paid. pay()
// answers in the SDK's result format, resultStatus={6001} (not paid). Only a test may set
// testPaid, which makes it answer resultStatus={9000}; it is off by default.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** test hook: set only by a test's own call */
	public static volatile boolean testPaid = false;

	public PayTask(Activity activity) {
	}

	/** called off the main thread, as the real one */
	public String pay(String orderInfo) {
		if (testPaid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={Alipay is not available};result={}";
	}
}
