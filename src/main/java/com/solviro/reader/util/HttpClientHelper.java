/*
 * Builds a new HTTP client on every call, with 30-second limits.
 */
package com.solviro.reader.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientHelper {
	/**
	 * 30 秒超时的 HttpClient
	 */
	public static HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// One limit covers connecting, and the other covers waiting between data reads.
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		return client;
	}
}
