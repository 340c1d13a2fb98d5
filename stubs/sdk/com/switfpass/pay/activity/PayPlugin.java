// Stand-in for the SwiftPass payment SDK (com.switfpass.pay): not served by any registry and pays through outside servers; always answers unpaid.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {

	/**
	 * The real plugin opens its own pay screen, whose result reaches the caller's onActivityResult
	 * with the extra "resultCode". No screen here: that result comes at once, later on the main
	 * thread, and it is never "success".
	 */
	public static void unifiedH5Pay(final Activity activity, RequestMsg msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("resultCode", "fail");
				try {
					// onActivityResult is protected, hence the reflection; invoke still reaches
					// the caller's override, with request code 0 and msg left unread.
					Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
							int.class, int.class, Intent.class);
					onResult.setAccessible(true);
					onResult.invoke(activity, 0, Activity.RESULT_CANCELED, data);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
