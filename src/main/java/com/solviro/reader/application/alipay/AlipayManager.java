/*
 * Hands a server-built order to the Alipay SDK on a background thread. Back on the main thread, it
 * reads the status code from Alipay's answer, shows a toast for it and broadcasts it. The
 * broadcast is sent whatever the status, so receivers must check the extra themselves.
 */
package com.solviro.reader.application.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.SiteTypeUtil;

/**
 * Pays an order the server made in Alipay, then tells the recharge screens on
 * SiteTypeUtil.getAliPayIntentFilterAction() (extra "resultStatus", "9000" when paid) so they
 * reload the balance.
 */
public class AlipayManager {

	private static final String TAG = "AlipayManager";

	private final Activity activity;

	public AlipayManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The server's order and its signature; Alipay takes them as one string with the sign type.
	 */
	public void pay(String orderInfo, String sign) {
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// The handler is built from the main looper, so the toast and broadcast run on the UI
		// thread whichever thread calls pay().
		final Handler handler = new Handler(Looper.getMainLooper());
		// PayTask waits for the user, so it runs off the main thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(payInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		LogUtil.logd(TAG, "alipay result=" + result);
		String status = getResultStatus(result);
		// 9000 means paid and 8000 means still being confirmed; any other code, including an empty
		// one, counts as not paid.
		String text = "9000".equals(status) ? "支付成功" : "8000".equals(status) ? "支付结果确认中" : "未支付";
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(SiteTypeUtil.getAliPayIntentFilterAction());
		intent.putExtra("resultStatus", status);
		activity.sendBroadcast(intent);
	}

	/** The value of resultStatus={...} in Alipay's answer, or "" when there is none. */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		// For an answer beginning resultStatus={9000};memo={}, the value starts just after the
		// brace and ends at the next closing brace, giving 9000.
		start += key.length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}
}
