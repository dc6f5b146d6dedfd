// Stand-in for the Alipay SDK's PayTask (payment service, not rebuilt): nothing is paid. pay()
// answers in the SDK's result format, resultStatus={6001} (not paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** called off the main thread, as the real one */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={Alipay is not available};result={}";
	}
}
