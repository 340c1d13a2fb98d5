// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry; its exception type.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
