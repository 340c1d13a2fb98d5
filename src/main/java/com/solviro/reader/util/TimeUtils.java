/*
 * Keeps the parts of the last split in static fields, so getTime must come first and every caller
 * shares one result.
 */
package com.solviro.reader.util;

/**
 * 倒计时：getTime 拆分一段毫秒数，再由 getDay 等取两位的天、时、分、秒
 */
public class TimeUtils {
	private static long day, hour, minute, second;

	public static void getTime(long ms) {
		// Milliseconds below a second are dropped. 90061000 gives 1 day, 1 hour, 1 minute and 1
		// second, each printed as "01"; more than 99 days prints in full.
		long s = ms / 1000;
		day = s / (24 * 3600);
		hour = s % (24 * 3600) / 3600;
		minute = s % 3600 / 60;
		second = s % 60;
	}

	public static String getDay() {
		return String.format("%02d", day);
	}

	public static String getHour() {
		return String.format("%02d", hour);
	}

	public static String getMinute() {
		return String.format("%02d", minute);
	}

	public static String getSeconds() {
		return String.format("%02d", second);
	}
}
