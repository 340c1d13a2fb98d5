/*
 * Judges a server reply by its "result" field through JsonUtil.getBoolean, so a missing field also
 * counts as failure.
 */
package com.solviro.reader.util;

import org.json.JSONObject;

public class ResultUtil {
	/**
	 * 回复的 result 为 true 时成功；null 为失败
	 */
	public static boolean isSuccess(JSONObject json) {
		return JsonUtil.getBoolean(json, "result");
	}
}
