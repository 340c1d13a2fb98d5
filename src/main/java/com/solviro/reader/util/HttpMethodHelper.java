/*
 * Builds POST requests that carry the application's cookies.
 */
package com.solviro.reader.util;

import com.solviro.reader.application.ReaderApplication;

import org.apache.http.client.methods.HttpPost;

public class HttpMethodHelper {
	/**
	 * 指向服务器相对地址的 POST，带上应用的 Cookie
	 */
	public static HttpPost getHttpPost(String url) {
		// Anything starting with "http", including https, is used as it is; "/barrage" becomes the
		// base URL plus /barrage.
		HttpPost post = new HttpPost(url.startsWith("http") ? url : Constants.ANDROID_REQUEST_URL + url);
		post.setHeader("Cookie", ReaderApplication.getInstance().getHttpCookies());
		return post;
	}
}
