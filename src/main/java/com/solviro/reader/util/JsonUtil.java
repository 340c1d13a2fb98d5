/*
 * Wraps org.json reads so lookups can be chained without null checks: every getter accepts a null
 * container and returns a default, so a missing level anywhere along a path ends in null, "", 0 or
 * false.
 */
package com.solviro.reader.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 读取：对象或数组为 null、键不存在时返回 null、""、0 或 false，不抛异常
 */
public class JsonUtil {

	public static JSONObject getJSONObject(String str) {
		if (str == null) {
			return null;
		}
		// A string that is not valid JSON, or holds an array where an object is wanted, throws
		// JSONException, which becomes null here.
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray arr, int index) {
		return arr == null ? null : arr.optJSONObject(index);
	}

	public static JSONArray getJSONArray(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj == null ? null : obj.optJSONArray(key);
	}

	/**
	 * 对象和数组的值返回其 JSON 文本
	 */
	public static String getString(JSONObject obj, String key) {
		return obj == null ? "" : obj.optString(key);
	}

	public static String getString(JSONArray arr, int index) {
		return arr == null ? "" : arr.optString(index);
	}

	public static int getInt(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optInt(key);
	}

	public static long getLong(JSONObject obj, String key) {
		return obj == null ? 0 : obj.optLong(key);
	}

	public static double getDouble(JSONObject obj, String key) {
		// The explicit 0 matters: optDouble without a default returns NaN for a missing or
		// non-numeric key.
		return obj == null ? 0 : obj.optDouble(key, 0);
	}

	public static boolean getBoolean(JSONObject obj, String key) {
		return obj != null && obj.optBoolean(key);
	}

	/**
	 * Unlike the getters, obj must not be null here. A JSONException is only printed, so the
	 * caller cannot tell that the put failed.
	 */
	public static void put(JSONObject obj, String key, Object value) {
		try {
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
