// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry and talks to Weibo's servers; sign-in answers with an error, never a user or token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	/** The real SDK opens Weibo (or its web page): answer later on the main thread instead. */
	public void authorize(final WeiboAuthListener listener) {
		// Posted, so the listener hears only after authorize returns; onComplete never runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onWeiboException(new WeiboException("微博登录不可用"));
			}
		});
	}
}
