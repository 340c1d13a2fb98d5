// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry; holds no token, as no Weibo sign-in happens here.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	public boolean isSessionValid() {
		return false;
	}
}
