// Stand-in for the Baidu OAuth SDK (com.baidu.api): not served by any registry; the API error the stand-in answers with.
package com.baidu.api;

public class BaiduException extends Exception {

	private final String errorDesp;

	public BaiduException(String errorDesp) {
		super(errorDesp);
		this.errorDesp = errorDesp;
	}

	public String getErrorDesp() {
		return errorDesp;
	}
}
