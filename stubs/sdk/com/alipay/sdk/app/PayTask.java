// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk): no registry serves it and it pays through outside servers; always answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * The real task opens Alipay and blocks until the user is done, so it is called off the main
	 * thread. Here it answers at once with 6001 (the user left the payment), never 9000 (paid).
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Both arguments are ignored; every order gets this answer.
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
