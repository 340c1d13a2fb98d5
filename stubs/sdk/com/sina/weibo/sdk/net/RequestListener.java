// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry; the request listener as the app implements it.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
