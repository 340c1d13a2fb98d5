/*
 * Converts dp values to whole pixels.
 */
package com.solviro.reader.util;

import android.content.Context;

public class DensityUtil {
	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the result: 3 dp at density 1.5 is 4.5, which gives 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
