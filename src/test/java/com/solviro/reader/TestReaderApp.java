/*
 * Test application named in robolectric.properties. Before every test's app is created, onCreate
 * wipes static state left from earlier tests. After every test, afterTest keeps interrupting
 * shelf-check threads and polling Wait.work until neither is left. A test's threads therefore
 * cannot deliver replies into a later test.
 */
package com.solviro.reader;

import com.nineoldandroids.animation.ValueAnimator;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ServerMessageManager;
import com.solviro.reader.common.db.DatabaseHelper;
import com.squareup.picasso.Picasso;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric builds a new Application for every test but keeps static fields (and the main
 * thread's ThreadLocals) for the whole sandbox:
 * - Picasso.setSingletonInstance throws when called a second time: clear the singleton first;
 * - nineoldandroids keeps its running animations in ThreadLocal lists; one left running by an
 *   earlier test stops every later nineoldandroids animation from advancing: clear them;
 * - the app's singletons (the database helper, the server message manager) hold the earlier
 *   test's Application and state: clear them;
 * - threads go on after their test: the shelf checks sleep out their five minutes, then check the
 *   shelf of a later test, and requests, loads and other threads of the app hand their replies
 *   to the main looper of a later test (toasts, broadcasts, screens of a finished test): when a
 *   test ends, its shelf checks are ended and the rest is waited for, so that Robolectric drops
 *   their replies with the test's main looper.
 * Named in src/test/resources/robolectric.properties (application=...).
 */
public class TestReaderApp extends ReaderApplication implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		// All clearing happens before super.onCreate, so whatever the app's onCreate sets up is
		// created fresh, not handed the earlier test's instance.
		ValueAnimator.clearAllAnimations();
		clearStatic(Picasso.class, "singleton");
		clearStatic(DatabaseHelper.class, "dbHelper");
		clearStatic(ServerMessageManager.class, "manager");
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// a check that ends with a restart pending starts another one: end that one too
		for (int i = 0; checksRunning() || Wait.work() != null; i++) {
			if (i > 3000) {
				throw new AssertionError(method.getName() + " left running: " + Wait.work());
			}
			Wait.sleep();
		}
	}

	/** Interrupts the shelf checks that are alive; true if there were any. */
	private static boolean checksRunning() {
		// Every live check is interrupted; the true result makes afterTest pass again, which
		// catches a check restarted by the one just ended.
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (isCheck(thread)) {
				thread.interrupt();
				running = true;
			}
		}
		return running;
	}

	static boolean isCheck(Thread thread) {
		// Matched by class name, so this test code needs no reference to the thread class itself.
		return thread.getClass().getName().equals("com.solviro.reader.service.ShelfCheckService$CheckThread");
	}

	private static void clearStatic(Class<?> cls, String name) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			// A database helper is closed before its field is emptied, so its open database does
			// not outlive the test.
			if (field.get(null) instanceof DatabaseHelper) {
				((DatabaseHelper) field.get(null)).close();
			}
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test setup at once instead of silently leaving stale
			// state.
			throw new IllegalStateException(e);
		}
	}
}
