package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the payment SDK, which is not served here. No payment is made: every order is
 * answered as not paid (resultStatus 6001, cancelled).
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * @return the payment result as "resultStatus={code};memo={text};result={order}"
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={未支付};result={" + orderInfo + "}";
	}
}
