// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry; the sign-in error the stand-in answers with.
package com.baidu.api;

public class BaiduDialogError extends Throwable {

	public BaiduDialogError(String message) {
		super(message);
	}
}
