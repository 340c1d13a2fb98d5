/*
 * Finds what a screen shows and acts on it like a user. all walks the visible view tree
 * depth-first. text and tap use that walk to find a view by its text. tap then climbs to the
 * nearest list row or clickable view. press and drag dispatch synthetic touch sequences. pull
 * drives a SwipeRefreshLayout with a drag, then calls its listener directly.
 */
package com.solviro.reader;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Finds what a screen shows and taps it as a user would. */
public final class Views {
	private Views() {
	}

	/** The shown views of a type under root, in drawing order. */
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// A hidden view is skipped with its whole subtree, so text inside a GONE container is
		// never found.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Parent before children, in child order: this pre-order walk is the drawing order the
		// callers rely on.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The first shown text view under root with this text. */
	public static TextView text(View root, String text) {
		for (TextView view : all(root, TextView.class)) {
			// contentEquals compares characters only, so styled text with spans still matches
			// plain text.
			if (text.contentEquals(view.getText())) {
				return view;
			}
		}
		// Fails the test rather than returning null to the caller.
		throw new AssertionError("not shown: " + text);
	}

	/** Taps the first view showing this text: a row of a list or grid, or its clickable view. */
	public static void tap(View root, String text) {
		tap(text(root, text));
	}

	public static void tap(View view) {
		// Starts at the view itself and stops at the top of the tree. At each level a row of a
		// list wins over clickability. An unclickable text inside a list row becomes an item click
		// on that row; a clickable button inside the row gets its own click first.
		for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				// The position comes from the list itself, so header rows are counted as the list
				// counts them.
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				return;
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		// Reached when no view from here up to the root is a row or clickable.
		throw new AssertionError("nothing to tap at " + view);
	}

	/** A finger put on the middle of the view and lifted. */
	public static void press(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Down and up at the same point, 80 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drawn down the view by dy pixels. */
	public static void drag(View view, float dy) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// Starts 10 px from the top and moves in ten steps of dy/10, 20 ms apart. With dy 800 the
		// moves are at y 90, 170, …, 810, and the finger lifts at 810 after 250 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x, 10 + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, 10 + dy, 0));
	}

	/**
	 * A pull of a pull-to-refresh layout: the drag shows its spinner, then its listener is told as
	 * the end of the spinner's animation would tell it (view animations do not run here).
	 */
	public static void pull(SwipeRefreshLayout layout) {
		drag(layout, 800);
		// Refreshing after the drag shows the layout took the gesture.
		if (!layout.isRefreshing()) {
			throw new AssertionError("the pull was not taken");
		}
		try {
			// The listener is read from SwipeRefreshLayout's mListener field and called directly,
			// standing in for the animation end that would normally call it.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
