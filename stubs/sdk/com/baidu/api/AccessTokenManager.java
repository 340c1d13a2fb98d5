// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry; holds no token, as no Baidu sign-in happens here.
package com.baidu.api;

public class AccessTokenManager {

	AccessTokenManager() {
	}

	public String getAccessToken() {
		// Always null in this stub.
		return null;
	}
}
