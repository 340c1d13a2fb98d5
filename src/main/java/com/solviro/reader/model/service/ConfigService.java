/*
 * Reads and writes typed values in the application's shared preferences through static helpers.
 * Getters take the raw value from getAll and fall back to a default when the key is missing or
 * holds another type. Setters write one key and commit it right away.
 */
package com.solviro.reader.model.service;

import android.content.SharedPreferences;

import com.solviro.reader.application.ReaderApplication;

/**
 * 配置：ReaderApplication 的 “config” SharedPreferences
 */
public class ConfigService {

	private static SharedPreferences getPreference() {
		return ReaderApplication.getInstance().getSharedPreference();
	}

	private static Object getValue(String key) {
		return getPreference().getAll().get(key);
	}

	public static String getStringValue(String key) {
		return getStringValue(key, null);
	}

	public static String getStringValue(String key, String defValue) {
		Object value = getValue(key);
		// Any stored type comes back as text, so a stored int 5 reads as "5".
		return value == null ? defValue : value.toString();
	}

	public static int getIntValue(String key) {
		return getIntValue(key, 0);
	}

	public static int getIntValue(String key, int defValue) {
		Object value = getValue(key);
		// A stored string such as "5" is not parsed and yields defValue.
		return value instanceof Number ? ((Number) value).intValue() : defValue;
	}

	public static long getLongValue(String key) {
		Object value = getValue(key);
		// This follows the same type rule as getIntValue, with 0 as the only fallback.
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public static boolean getBooleanValue(String key) {
		return getBooleanValue(key, false);
	}

	public static boolean getBooleanValue(String key, boolean defValue) {
		Object value = getValue(key);
		return value instanceof Boolean ? (Boolean) value : defValue;
	}

	public static void saveValue(String key, String value) {
		// commit writes synchronously, and its success flag is ignored here and in the other
		// setters.
		getPreference().edit().putString(key, value).commit();
	}

	public static void saveValue(String key, int value) {
		getPreference().edit().putInt(key, value).commit();
	}

	public static void saveValue(String key, long value) {
		getPreference().edit().putLong(key, value).commit();
	}

	public static void saveValue(String key, boolean value) {
		getPreference().edit().putBoolean(key, value).commit();
	}

	public static void remove(String... keys) {
		SharedPreferences.Editor editor = getPreference().edit();
		for (String key : keys) {
			editor.remove(key);
		}
		// All removals go out in one commit; with no keys it still commits an empty edit.
		editor.commit();
	}
}
