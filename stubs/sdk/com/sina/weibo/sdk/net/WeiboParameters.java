// Stand-in for the Sina Weibo SDK (old 3.x API): not served by any registry; keeps the parameters it is given and sends nothing.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * The app key is dropped.
	 */
	public WeiboParameters(String appKey) {
	}

	public void put(String key, String value) {
		params.put(key, value);
	}
}
