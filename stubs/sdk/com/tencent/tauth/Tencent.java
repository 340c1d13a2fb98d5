// Stand-in for the Tencent QQ open SDK (com.tencent.tauth): not served by any registry and talks to QQ's servers; sign-in and share answer with an error, never a user or token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		// appId and context are ignored; each call returns a new instance.
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		answerError(listener, "QQ登录不可用");
	}

	public void logout(Context context) {
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerError(listener, "QQ分享不可用");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerError(listener, "QQ分享不可用");
	}

	/** The real SDK answers later (after QQ returns): answer on the main thread, after the caller. */
	static void answerError(final IUiListener listener, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, message, message));
			}
		});
	}
}
