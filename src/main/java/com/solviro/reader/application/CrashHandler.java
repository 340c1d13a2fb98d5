/*
 * A single shared handler sits in front of whatever default handler was installed before it. It
 * writes each crash's stack trace to the local log, then passes the crash on.
 */
package com.solviro.reader.application;

import android.content.Context;
import android.util.Log;

import com.solviro.reader.common.cache.LocalLogHelper;

/**
 * 未捕获的异常：记入本地日志，再交给系统原来的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Without this check, calling init twice would store this handler as its own successor,
		// and a crash would then call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while logging is swallowed so the crash still reaches the previous
			// handler.
			LocalLogHelper.saveLog("crash", Log.getStackTraceString(ex));
		} catch (Throwable ignored) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
