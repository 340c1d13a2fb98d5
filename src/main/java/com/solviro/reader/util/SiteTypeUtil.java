/*
 * Collects per-site values: third-party app ids, share and web page addresses built on
 * Constants.ANDROID_REQUEST_URL, relative recommendation paths and broadcast action names.
 */
package com.solviro.reader.util;

import com.solviro.reader.BuildConfig;

/**
 * 与站点相关的地址、第三方应用编号和广播名
 */
public class SiteTypeUtil {

	public static String getQQAppId() {
		return "100000000";
	}

	public static String getWxAppId() {
		return "wx0000000000000000";
	}

	public static String getShareBaseUrl() {
		return Constants.ANDROID_REQUEST_URL + "/book/";
	}

	/**
	 * The actions are prefixed with the application id, so each build's broadcasts get names of
	 * their own. Senders and receivers must use the same getter.
	 */
	public static String getWxPayIntentFilterAction() {
		return BuildConfig.APPLICATION_ID + ".action.WX_PAY";
	}

	public static String getWxLoginIntentFilterAction() {
		return BuildConfig.APPLICATION_ID + ".action.WX_LOGIN";
	}

	public static String getAliPayIntentFilterAction() {
		return BuildConfig.APPLICATION_ID + ".action.ALI_PAY";
	}

	/** 书架顶部推荐的书 */
	public static String getShelfFirstRecommendUrl() {
		// Relative, unlike the WebView addresses below; the two recommendation paths differ only
		// in the shelfs value.
		return "/recommend/shelfs?shelfs=shelfFirst";
	}

	/** 读完最后一章后的推荐 */
	public static String getChapterEndRecommendUrl() {
		return "/recommend/shelfs?shelfs=chapterEnd";
	}

	/** 网页版的推荐页，交给 WebView，所以是完整地址 */
	public static String getWebViewUrl_TUIJIAN() {
		return Constants.ANDROID_REQUEST_URL + "/html/tuijian.html";
	}

	/** 网页版的限免页 */
	public static String getWebViewUrl_XIANMIAN() {
		return Constants.ANDROID_REQUEST_URL + "/html/xianmian.html";
	}
}
