package com.solviro.reader;

import com.nineoldandroids.animation.ValueAnimator;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.ServerMessageManager;
import com.solviro.reader.common.db.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new Application for every test but keeps static fields (and the main
 * thread's ThreadLocals) for the whole sandbox:
 * - Picasso.setSingletonInstance throws when called a second time: clear the singleton first;
 * - nineoldandroids keeps its running animations in ThreadLocal lists; one left running by an
 *   earlier test stops every later nineoldandroids animation from advancing: clear them;
 * - the app's singletons (the database helper, the server message manager) hold the earlier
 *   test's Application and state: clear them;
 * - the shelf checks an earlier test started sleep out their five minutes, then check the shelf
 *   of a later test: end them.
 * Named in src/test/resources/robolectric.properties (application=...).
 */
public class TestReaderApp extends ReaderApplication {
	@Override
	public void onCreate() {
		ValueAnimator.clearAllAnimations();
		clearStatic(Picasso.class, "singleton");
		clearStatic(DatabaseHelper.class, "dbHelper");
		clearStatic(ServerMessageManager.class, "manager");
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.solviro.reader.service.ShelfCheckService$CheckThread")) {
				thread.interrupt();
			}
		}
		super.onCreate();
	}

	private static void clearStatic(Class<?> cls, String name) {
		try {
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			if (field.get(null) instanceof DatabaseHelper) {
				((DatabaseHelper) field.get(null)).close();
			}
			field.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
