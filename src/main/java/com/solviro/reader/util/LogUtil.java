/*
 * Routes debug, info and warning logging through one static flag that starts true and is shared by
 * every caller.
 */
package com.solviro.reader.util;

import android.util.Log;

/**
 * 日志，debug 关闭时不输出
 */
public class LogUtil {
	private static boolean debug = true;

	public static void setDebug(boolean debug) {
		LogUtil.debug = debug;
	}

	public static void logd(String tag, String msg) {
		if (debug) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logi(String tag, String msg) {
		if (debug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void logw(String tag, String msg) {
		if (debug) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
