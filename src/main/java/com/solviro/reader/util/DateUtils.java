/*
 * Formats dates with fixed patterns and hands relative times to StringUtil.
 */
package com.solviro.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateUtils {

	public static String format(Date date, String pattern) {
		// A new formatter is made on every call, since SimpleDateFormat is not thread-safe; the
		// default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 如 2016-05-01 */
	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/** 如 20160501 */
	public static String getDateyyyyMMdd(Date date) {
		return format(date, "yyyyMMdd");
	}

	/** 如“10分钟前”、“昨天08:30” */
	public static String convertToShowStr(Date date) {
		return StringUtil.showTime(date);
	}
}
