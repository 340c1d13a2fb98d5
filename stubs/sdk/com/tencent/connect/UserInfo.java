// Stand-in for the Tencent QQ open SDK (com.tencent.connect): not served by any registry and talks to QQ's servers; answers with an error, never a user.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		// Posted: the listener hears after getUserInfo returns; the token is ignored.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ用户信息不可用", "QQ用户信息不可用"));
			}
		});
	}
}
