/*
 * Builds server paths relative to a base address kept elsewhere, by plain concatenation; bookId 12
 * gives "/book/12".
 */
package com.solviro.reader.util;

/**
 * 接口的相对地址
 */
public class NetUtil {

	/** 图书详情，也是其缓存的键 */
	public static String getBookRelUrl(int bookId) {
		return "/book/" + bookId;
	}

	public static String getBookFollowRelUrl(int bookId, String sourceFrom) {
		// sourceFrom is appended as given, after the fixed add=true.
		return "/book/follow/" + bookId + "?add=true&sourceFrom=" + sourceFrom;
	}

	public static String getBookMarkSyncUrl(int bookId, int chapterId, int position) {
		return "/book/" + bookId + "/bookmark?chapterId=" + chapterId + "&position=" + position;
	}
}
