/*
 * Builds a quoted order string, runs the payment SDK's pay call on a worker thread and shows the
 * outcome in a toast on the UI thread.
 */
package com.belnevo.util.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through the payment SDK on a worker thread and tells the result on the UI thread.
 */
public class AppAlipayUtil {

	private static final String PAY_SUCCESS = "resultStatus={9000}";
	private Activity activity;

	public AppAlipayUtil(Activity activity) {
		this.activity = activity;
	}

	public void pay(String orderno, String subject, String body, String price, String notifyUrl) {
		// Each value is wrapped in quotes and the pairs are joined by &: orderno "A1" gives
		// out_trade_no="A1".
		final String orderInfo = "out_trade_no=\"" + orderno + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl + "\"";
		new Thread() {
			@Override
			public void run() {
				// pay blocks until the payment ends, which is why it runs off the UI thread.
				final String result = new PayTask(activity).pay(orderInfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a result containing PAY_SUCCESS counts as paid.
						Toast.makeText(activity, result.contains(PAY_SUCCESS) ? "支付成功" : "支付失败，订单未支付",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
