/*
 * Checks several custom widgets inflated from the app's layouts or built on a plain Activity: the
 * home tab bar and the network error view. It also covers a grid and a view pager that size
 * themselves to their full content inside scrolling parents. The last two widgets are the
 * pull-to-refresh layout's handling of sideways drags and the book grid pager's page dots.
 */
package com.solviro.reader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.view.FitListViewViewPager;
import com.solviro.reader.view.FitViewPagerSwipRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * -1 until a tab click reports a tag.
	 */
	private int clicked = -1;
	private int refreshes;

	private static View inflate(int layout) {
		// Inflated without a parent, so the root's layout params are not applied.
		return LayoutInflater.from(ReaderApplication.getContext()).inflate(layout, null);
	}

	@Test
	public void tabBarSelectsTheTappedTabOnly() {
		final TabView tabs = (TabView) inflate(R.layout.activity_home).findViewById(R.id.tab_layout);
		tabs.setListener(new ItemsView.IItemsViewListener() {
			@Override
			public void clickItem(int tag, View view) {
				clicked = tag;
				tabs.setTabSelected(tag);
			}
		});
		tabs.getChildAt(2).performClick();
		assertEquals(2, clicked);
		assertEquals(2, tabs.getTabSelected());
		for (int i = 0; i < 4; i++) {
			// Only the tapped tab is selected among the four.
			assertEquals(i == 2, tabs.getChildAt(i).isSelected());
		}
	}

	@Test
	public void errorViewRetriesOnATap() {
		ErrorView error = (ErrorView) inflate(R.layout.network_error);
		// The error view starts invisible, yet a click still reaches the retry listener.
		assertEquals(View.INVISIBLE, error.getVisibility());
		error.setListener(new ErrorView.IErrorViewListener() {
			@Override
			public void clickRefresh() {
				refreshes++;
			}
		});
		error.performClick();
		assertEquals(1, refreshes);
	}

	@Test
	public void gridInAScrollingPageTakesAllItsRows() {
		DisScrollGridView grid = (DisScrollGridView) inflate(R.layout.layout_0);
		grid.setAdapter(new ArrayAdapter<String>(ReaderApplication.getContext(), R.layout.book_array_item_name,
				Arrays.asList("一", "二", "三", "四", "五")));
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// With an exact width and an unspecified height the grid chooses its own height, as it
		// would inside a scroll view.
		grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), unspecified);
		TextView row = (TextView) inflate(R.layout.book_array_item_name);
		// A row measured at half the grid's width stands for one cell.
		row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), unspecified);
		// five books two a row: three rows
		assertTrue(grid.getMeasuredHeight() >= 3 * row.getMeasuredHeight());
	}

	@Test
	public void pullToRefreshLeavesSidewaysDragsToThePagers() {
		FitViewPagerSwipRefreshLayout refresh = (FitViewPagerSwipRefreshLayout) inflate(R.layout.home_recommend)
				.findViewById(R.id.refreshable_view);
		long now = SystemClock.uptimeMillis();
		// The down event sets the start point, and its result is not checked.
		refresh.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Moved 100 px across and 10 down: sideways, so the layout leaves it to the pager.
		assertFalse(refresh.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 110, 0)));
		// Now 100 px down from the start, yet the test expects it still not to be taken, since the
		// gesture began sideways.
		assertFalse(refresh.onInterceptTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_MOVE, 210, 200, 0)));
	}

	@Test
	public void pagerInAScrollingPageIsAsTallAsItsTallestPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FitListViewViewPager pager = new FitListViewViewPager(activity, null);
		List<View> pages = Arrays.asList(page(50), page(120), page(80));
		pager.setAdapter(new FontViewPagerAdapter(pages));
		// Keeping every page alive means all three pages are measured, not only the current one.
		pager.setOffscreenPageLimit(pages.size());
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		activity.setContentView(scroll);
		shadowOf(Looper.getMainLooper()).idle();
		// The tallest page, 120, sets the height under the ScrollView's unspecified height.
		assertEquals(120, pager.getHeight());
	}

	@Test
	public void bookGridShowsItsDotsAgainWhenTheBooksFillSeveralPages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BookGridViewPager grid = new BookGridViewPager(activity);
		View dots = grid.findViewById(R.id.layout_book_detail_recommend_dots);
		grid.setData(books(6), null);
		// Six books fit on one page, so there are no dots; eight take two pages and get one dot
		// each.
		assertEquals(View.GONE, dots.getVisibility());
		grid.setData(books(8), null);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(2, ((ViewGroup) dots).getChildCount());
	}

	private static List<Book> books(int count) {
		List<Book> books = new ArrayList<Book>();
		for (int i = 1; i <= count; i++) {
			// Only bookId and bookName are set.
			books.add(new Book(JsonUtil.getJSONObject("{\"bookId\":" + i + ",\"bookName\":\"书" + i + "\"}")));
		}
		return books;
	}

	private static View page(int height) {
		View page = new View(ReaderApplication.getContext());
		page.setMinimumHeight(height);
		return page;
	}
}
