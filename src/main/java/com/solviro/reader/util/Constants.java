package com.solviro.reader.util;

/**
 * 常量：服务器地址、接口路径、数据库与目录名
 */
public class Constants {
	/**
	 * 服务器地址，来自设置 reader.server.url（系统属性），默认是本机的服务器，结尾不带“/”
	 */
	public static final String ANDROID_REQUEST_URL = System.getProperty("reader.server.url",
			"http://localhost:8866").replaceAll("/+$", "");
	/** 图片服务器，相对的图片路径加上它 */
	public static final String IMG_SERVER_DOMAIN = ANDROID_REQUEST_URL + "/img";
	/** 分享链接用的站点域名 */
	public static final String SITE_DOMAIN = ANDROID_REQUEST_URL.replaceFirst("^https?://(www\\.)?", "");
	/**
	 * READER is the only site type.
	 */
	public static final SiteType SITE_TYPE = SiteType.READER;

	public static final String ANDROID_DB_NAME = "reader.db";
	/** 外部存储下的应用目录，以“/”开头 */
	public static final String CONFIG_FOLDER = "/reader";

	/**
	 * These paths are relative, and callers such as HttpMethodHelper join them to
	 * ANDROID_REQUEST_URL.
	 */
	public static final String ANDROID_URL_VOTE = "/book/vote";
	public static final String ANDROID_URL_BARRAGE = "/barrage";
	public static final String ANDROID_URL_BARRAGE_SEND = "/barrage/send";
	public static final String ANDROID_URL_BARRAGE_TOTAL = "/barrage/total";
	public static final String ANDROID_URL_BARRAGE_COUNT = "/barrage/count";
	/** 常见问题页面，直接交给 WebView，所以是完整地址 */
	public static final String ANDROID_URL_QUESTIONS = ANDROID_REQUEST_URL + "/html/faq.html";

	/** 阅读页的偏移，由阅读页设置 */
	public static int offx;
	public static int offy;

	public enum SiteType {
		READER("小说");

		private final String desc;

		SiteType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}
}
