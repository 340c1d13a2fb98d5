/*
 * Detects taps that come within 500 ms of the previous one, tracked per instance.
 */
package com.solviro.reader.util;

import android.os.SystemClock;

public class CommonUtils {
	private long lastClickTime;

	/**
	 * 上次点击后 500 毫秒内的再次点击算作连击
	 */
	public boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// The first call is never fast because lastClickTime starts at 0.
		boolean fast = lastClickTime > 0 && time - lastClickTime < 500;
		// The time is updated on every call, so taps 400 ms apart all count as fast after the
		// first.
		lastClickTime = time;
		return fast;
	}
}
