// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry and talks to Baidu's servers; sign-in answers with an error, never a user or token.
package com.baidu.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Baidu {

	private final AccessTokenManager accessTokenManager = new AccessTokenManager();

	public Baidu(String clientId, Context context) {
	}

	public void init(Context context) {
	}

	/** The real SDK shows its sign-in dialog: answer later on the main thread instead. */
	public void authorize(Activity activity, boolean isForceLogin, boolean isConfirmLogin,
			final BaiduDialog.BaiduDialogListener listener) {
		// Both flags and the activity are ignored; onComplete and onCancel never run.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new BaiduDialogError("百度登录不可用"));
			}
		});
	}

	public AccessTokenManager getAccessTokenManager() {
		return accessTokenManager;
	}
}
