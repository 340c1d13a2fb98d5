// Stand-in for support-v4's KeyEventCompat: removed in support 28 but still called by the served slider 1.1.5 (ViewPagerEx, TAB key); delegates to KeyEvent.
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

	private KeyEventCompat() {
	}

	public static boolean hasNoModifiers(KeyEvent event) {
		return event.hasNoModifiers();
	}

	public static boolean hasModifiers(KeyEvent event, int modifiers) {
		return event.hasModifiers(modifiers);
	}
}
