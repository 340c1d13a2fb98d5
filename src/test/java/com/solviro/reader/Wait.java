package com.solviro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: replies of AsyncTasks and Handlers land only then. */
public final class Wait {
	private Wait() {
	}

	public static void until(BooleanSupplier condition) {
		// counted, not timed: Robolectric's clock stands still unless a test moves it
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 1500) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
