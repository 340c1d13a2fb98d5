/*
 * Static front end over one shared LogFileCache: relative request paths get the app's request base
 * URL put in front before being passed on. saveLog stamps each message with the current time and
 * appends it to the day's log file.
 */
package com.solviro.reader.common.cache;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;

import java.util.Date;

public class LocalLogHelper {
	public static LogFileCache fileCache;
	static {
		fileCache = new LogFileCache();
	}

	public static String loadCacheString(String url) {
		return loadCacheString(url, true);
	}

	public static String loadCacheString(String url, boolean prefix) {
		url = url.startsWith("http") ? url : Constants.ANDROID_REQUEST_URL
				+ url;
		return fileCache.getString(url);
	}

	public static void saveCacheString(String str, String url) {
		url = url.startsWith("http") ? url : Constants.ANDROID_REQUEST_URL
				+ url;
		fileCache.saveString(str, url);
	}

	public static void deleteCache() {
		fileCache.deleteCache();
	}

	public static void deleteCache(String url) {
		url = url.startsWith("http") ? url : Constants.ANDROID_REQUEST_URL
				+ url;
		fileCache.deleteCache(url);
	}

	public static void saveLog(String tag, String info) {
		String time = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		String log = String.format("%s %s %s", time, tag, info);
		fileCache.saveLog(log);
	}
}
