// Stand-in for the SwiftPass payment SDK (com.switfpass.pay): not served by any registry and pays through outside servers; only the trade-type constant the app passes.
package com.switfpass.pay;

public class MainApplication {

	public static final String PAY_WX_WAP = "pay.weixin.wappay";
}
