/*
 * Fills the top banner pager with three books and checks that it turns on its own. It also checks
 * that the dot indicator follows the current book, and that a press let go in place counts as a
 * tap while a sideways drag does not.
 */
package com.solviro.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solviro.reader.R;
import com.solviro.reader.util.Book;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookViewPagerTest {

	/**
	 * Counts single-touch callbacks from the inner pager.
	 */
	private int taps;

	@Test
	public void turnsRoundEveryThreeSecondsAndTellsTapsFromSwipes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.layout_top);
		BookViewPager pager = (BookViewPager) activity.findViewById(R.id.bookViewPager);
		List<Book> books = new ArrayList<Book>();
		for (int i = 1; i <= 3; i++) {
			books.add(new Book(new JSONObject().put("bookId", i).put("bookName", "书" + i)));
		}
		pager.addBooks(books);
		pager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				taps++;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		// Positions are compared modulo 3, so the pager may stand at any index as long as it maps
		// to the first book.
		assertEquals(0, pager.getCurrentItemPositon() % 3);
		assertDot(pager, 0);

		// a turn every 3 s, round to the first book again
		for (int turn = 1; turn <= 3; turn++) {
			// 3100 ms is just past one 3-second interval, so each step gives exactly one turn, and
			// after turn 3 the position is 0 again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
			assertEquals(turn % 3, pager.getCurrentItemPositon() % 3);
			assertDot(pager, turn % 3);
		}

		DisViewpager viewPager = (DisViewpager) pager.getChildAt(0);
		touch(viewPager, 100, 100);
		assertEquals(1, taps);
		touch(viewPager, 300, 100);
		// A 200-pixel drag between press and release is a swipe and adds no tap.
		assertEquals(1, taps);
	}

	private static void assertDot(BookViewPager pager, int current) {
		ViewGroup dots = (ViewGroup) pager.getChildAt(1);
		assertEquals(3, dots.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Exactly the dot of the current book is enabled.
			assertEquals(i == current, dots.getChildAt(i).isEnabled());
		}
	}

	/** a press at x 100 that is let go at upX */
	private static void touch(View view, float upX, float y) {
		long now = SystemClock.uptimeMillis();
		// Down, move and up come 50 ms apart, and the same x for all three makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, upX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, upX, y, 0));
	}
}
