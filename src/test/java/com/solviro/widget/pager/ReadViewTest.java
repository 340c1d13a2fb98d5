/*
 * Drives a ReadView with synthetic touches and checks the page index, which pager view is current,
 * and the adapter calls the view made. setUp gives the view a dynamic-proxy adapter that records
 * drawOnView, pageShownAtIndex and middleTap in calls, and answers every has... method with
 * canTurn. It then lays the view out, opens page 3 and clears calls, so each test sees only the
 * calls its own touches cause.
 */
package com.solviro.widget.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Page turning: the view asks its adapter, draws the spare page and reports where it turned. */
@RunWith(RobolectricTestRunner.class)
public class ReadViewTest {
	private ReadView readView;
	private final List<String> calls = new ArrayList<String>();
	private boolean canTurn = true;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		readView = new ReadView(activity);
		activity.setContentView(readView);
		// the adapter draws a page by tagging the view with its index, as ReadFragment.drawView does
		readView.setAdapter((ReadView.IReadViewAdapter) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ReadView.IReadViewAdapter.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("drawOnView")) {
						((View) args[0]).setTag(args[1]);
					}
					if (name.equals("pageShownAtIndex") || name.equals("middleTap") || name.equals("drawOnView")) {
						// Methods without arguments are logged by name alone; the others get their
						// last argument appended, so drawOnView for index 4 logs "drawOnView 4".
						calls.add(name + (args == null ? "" : " " + args[args.length - 1]));
					}
					// Only boolean methods get a real answer; void and object methods get null,
					// since the proxy would throw on a null return for any other primitive type.
					return name.startsWith("has") ? (Object) canTurn : method.getReturnType() == boolean.class ? (Object) false : null;
				}));
		// 300 wide, so x 280 is at the right edge, 20 at the left and 150 in the middle.
		readView.layout(0, 0, 300, 600);
		readView.initFirstPageView(3);
		// Clearing drops whatever opening page 3 logged.
		calls.clear();
	}

	/**
	 * A down, then an up 10 ms later, both at y 300: the same x makes a tap, a different x makes a
	 * swipe.
	 */
	private void touch(float fromX, float toX) {
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		readView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void sideTapsAndSwipesTurnPagesAndAMiddleTapGoesToTheAdapter() {
		View first = readView.getReadViewPager().getCurrentView();
		// A right tap turns forward from 3 to 4, onto a different view object.
		touch(280, 280);
		assertEquals(4, readView.getCurrentIndex());
		assertNotSame(first, readView.getReadViewPager().getCurrentView());
		// A right-to-left swipe also turns forward, to 5.
		touch(200, 20);
		assertEquals(5, readView.getCurrentIndex());
		// A left tap and a left-to-right swipe each turn back, 5 to 4 to 3.
		touch(20, 20);
		touch(20, 200);
		assertEquals(3, readView.getCurrentIndex());
		// After four turns, the first view object is current again.
		assertSame(first, readView.getReadViewPager().getCurrentView());
		touch(150, 150);
		// Each turn draws its page before reporting it shown; the middle tap carries no index.
		assertEquals("[drawOnView 4, pageShownAtIndex 4, drawOnView 5, pageShownAtIndex 5, drawOnView 4, pageShownAtIndex 4, "
				+ "drawOnView 3, pageShownAtIndex 3, middleTap]", calls.toString());
	}

	@Test
	public void noTurnWhenTheAdapterRefusesOrWhileTheMenusShow() {
		// A refused turn neither draws nor reports a page.
		canTurn = false;
		touch(280, 280);
		canTurn = true;
		// With the action bar up, the side tap closes it instead of turning the page.
		readView.getPopActionBar().showAtLocation(readView, Gravity.TOP, 0, 0);
		touch(280, 280);
		assertFalse(readView.isShowing());
		assertEquals(3, readView.getCurrentIndex());
		assertEquals("[]", calls.toString());
	}
}
