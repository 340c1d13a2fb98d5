/*
 * Static access point to one shared StringFileCache that turns relative request paths into full
 * URLs by putting the request base URL in front, so callers may pass either form and reach the
 * same entry.
 */
package com.solviro.reader.common.cache;

import com.solviro.reader.util.Constants;
import com.solviro.reader.util.StringUtil;

public class StringHelper {
	public static StringFileCache fileCache;
	static {
		fileCache = new StringFileCache();
	}

	public static String loadCacheString(String url) {
		return loadCacheString(url, true);
	}

	public static String loadCacheString(String url, boolean prefix) {
		// A null or empty url, or a missing cache, returns an empty string, while a cache miss
		// still returns null from getString.
		if (StringUtil.strIsNull(url)
				|| fileCache == null) {
			return "";
		}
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

	/**
	 * Deleting first is needed because saveString skips writing when the entry's file already
	 * exists.
	 */
	public static void replaceCacheString(String content, String cacheFileUrl) {
		StringHelper.deleteCache(cacheFileUrl);
		StringHelper.saveCacheString(content, cacheFileUrl);
	}
}
