/*
 * Pumps the main looper in counted 10 ms steps. until stops when a condition holds; settle stops
 * when work() finds no background work left in the app. TestReaderApp.afterTest uses the same
 * work() check to decide a test's threads have ended.
 */
package com.solviro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a condition holds, or until the app's work off the main thread has
 * ended: replies of AsyncTasks and Handlers land only then.
 */
public final class Wait {
	private Wait() {
	}

	public static void until(BooleanSupplier condition) {
		// counted, not timed: Robolectric's clock stands still unless a test moves it
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// 1500 passes of a 10 ms sleep give about 15 s of real time.
			if (i > 1500) {
				throw new AssertionError("timed out waiting");
			}
			// Idling runs everything posted to the main looper, which is where background replies
			// land.
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	/**
	 * Runs the main looper until the app's work off the main thread has ended and what it handed
	 * back has landed, whatever that work started in turn: requests, loads, threads.
	 */
	public static void settle() {
		for (int i = 0;; i++) {
			// Work is read before the idle and again after it, since an idle can start new work (a
			// reply that sends another request). Only two null readings end the loop.
			String work = work();
			shadowOf(Looper.getMainLooper()).idle();
			if (work == null && work() == null) {
				return;
			}
			if (i > 1500) {
				throw new AssertionError("timed out waiting for " + work);
			}
			sleep();
		}
	}

	/**
	 * The app's work off the main thread: AsyncTasks that run or wait for their turn, or another
	 * thread that is in the app's code, but for a shelf check that sleeps between its passes; null
	 * when there is none.
	 */
	public static String work() {
		// Android's AsyncTask pool is a ThreadPoolExecutor, so its active count and queue can be
		// read.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) {
			return "AsyncTasks";
		}
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped, and so is a shelf check in TIMED_WAITING, which is
			// its sleep between passes.
			if (thread.getKey() == Thread.currentThread() || (TestReaderApp.isCheck(thread.getKey())
					&& thread.getKey().getState() == Thread.State.TIMED_WAITING)) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				// Any frame in the app's packages counts; the thread and its stack are returned
				// for the failure message.
				if (frame.getClassName().startsWith("com.solviro.") || frame.getClassName().startsWith("com.sydevex.")) {
					return thread.getKey() + " " + Arrays.toString(thread.getValue());
				}
			}
		}
		return null;
	}

	static void sleep() {
		try {
			// An interrupt during the wait fails the test instead of being ignored.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
