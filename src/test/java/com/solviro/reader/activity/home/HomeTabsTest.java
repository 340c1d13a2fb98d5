/*
 * Walks the home screen against the test server: the recommend tab's shelves, ads and pull to
 * refresh, the more links of several shelf kinds, and the limited-free tab's countdown. It also
 * covers the toolbar buttons, the back key, shelves built without books, and the version dialogs.
 * Each test starts the server, then home logs in and starts HomeActivity. shelf finds a shelf by
 * its heading text, and back finishes the current screen so the next step starts from home again.
 */
package com.solviro.reader.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Views;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.booklist.BookMoreActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.activity.lottery.LotteryActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.view.AdvertiseViewPager;
import com.solviro.reader.view.DisViewpager;
import com.solviro.reader.widget.BookGridViewPager;
import com.solviro.reader.widget.DisScrollListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** The home screen: its tabs of shelves, the toolbar and the version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	private final Host host = new Host();

	/** Home for a logged-in reader (the server started by the test). */
	private HomeActivity home() {
		TestServer.login("reader@test.com");
		HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		host.run(1500);
		return home;
	}

	/** The shelf (the child of a tab's page) whose heading is this name. */
	private static View shelf(HomeActivity home, String name) {
		View v = Views.text(home.findViewById(R.id.layout_home_contaner), name);
		// Climbs from the heading's text view until its parent is the tab page's list, which makes
		// the view a whole shelf; the heading must lie inside such a list.
		while (((View) v.getParent()).getId() != R.id.list_view) {
			v = (View) v.getParent();
		}
		return v;
	}

	private int openedBookId() {
		assertTrue(host.screen(), host.current() instanceof BookDetailActivity);
		// The detail screen receives the book as a serializable extra.
		return ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId();
	}

	private void back() {
		host.current().finish();
		host.run(300);
	}

	@Test
	public void recommendTabDrawsTheShelvesAndOpensTheirBooks() {
		TestServer.start();
		HomeActivity home = home();
		ViewGroup page = (ViewGroup) home.findViewById(R.id.list_view);
		String screen = host.screenOf(home);
		for (String name : new String[] { "主编力荐", "热门连载", "完本佳作", "编辑推荐", "本周热读", "猜你喜欢" }) {
			assertTrue(screen, screen.contains(name));
		}
		// the lists inside the scrolling page show every row
		for (ListView list : Views.all(page, DisScrollListView.class)) {
			// A list that shows every row has as many children as items.
			assertEquals(list.getCount(), list.getChildCount());
		}
		// the third book of "热门连载" (5, 9, 11, 12)
		Views.tap(shelf(home, "热门连载"), "深空信使");
		host.run(500);
		assertEquals(11, openedBookId());
		back();

		// the ad strip: the lottery advert opens its page, the book advert the book
		AdvertiseViewPager ads = Views.all(page, AdvertiseViewPager.class).get(0);
		DisViewpager pager = Views.all(ads, DisViewpager.class).get(0);
		// Rounding the current page down to an even index shows the lottery advert, and the next
		// odd index shows the book advert: from page 7, 7 - 7 % 2 gives 6, and adding 1 gives 7.
		pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % 2);
		Views.press(pager);
		host.run(300);
		assertTrue(host.current() instanceof LotteryActivity);
		// The lottery page gets its address as the url extra.
		assertTrue(host.current().getIntent().getStringExtra("url").endsWith("/html/lottery.html"));
		back();
		pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % 2 + 1);
		Views.press(pager);
		host.run(500);
		assertEquals(10, openedBookId());
		back();

		// a pull reloads the shelves
		View first = page.getChildAt(0);
		Views.pull((SwipeRefreshLayout) home.findViewById(R.id.refreshable_view));
		host.run(1500);
		// A new first child shows that the shelves were rebuilt, not just refreshed in place.
		assertNotSame(first, page.getChildAt(0));
		assertTrue(host.screenOf(home).contains("猜你喜欢"));
		// The refresh indicator must be off once the reload is done.
		assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refreshable_view)).isRefreshing());
	}

	@Test
	public void moreOpensTheListTheShelfNames() {
		TestServer.start();
		HomeActivity home = home();
		// a shelf with a list address
		Views.tap(shelf(home, "玄幻精选"), "更多>>");
		host.run(800);
		assertTrue(host.current() instanceof BookListActivity);
		// The 玄幻精选 shelf passes its own list address, /sort/1, as bookListUrl.
		assertEquals("/sort/1", host.current().getIntent().getStringExtra("bookListUrl"));
		assertTrue(host.screen(), host.screen().contains("玄幻精选") && host.screen().contains("万灵山海录"));
		back();
		// a layout-7 shelf lists its own books
		Views.tap(shelf(home, "编辑推荐"), "更多>>");
		host.run(800);
		assertTrue(host.current() instanceof BookMoreActivity);
		assertTrue(host.screen(), host.screen().contains("编辑推荐") && host.screen().contains("青云剑歌"));
		back();
		// "完本佳作" opens the library of finished books
		Views.tap(shelf(home, "完本佳作"), "更多>>");
		host.run(800);
		assertTrue(host.current() instanceof BookLibraryActivity);
		// The library gets finish as the string true, not a boolean.
		assertEquals("true", host.current().getIntent().getStringExtra("finish"));
		back();
		// shelves listed by the server as they are: their name and all their books
		moreListsTheShelf(home, "本周热读", 6, "星火炼心");
		moreListsTheShelf(home, "精品专题", 3, "长街灯火");
		// 限免书单 is on the 限免 tab, so that tab is opened before its check.
		Views.tap(home.findViewById(R.id.tab_layout), "限免");
		host.run(1500);
		moreListsTheShelf(home, "限免书单", 2, "边关月");
	}

	/**
	 * Taps a shelf's more link and checks that the list screen shows the shelf's name and first
	 * book and holds exactly books rows, then returns home.
	 */
	private void moreListsTheShelf(HomeActivity home, String name, int books, String first) {
		Views.tap(shelf(home, name), "更多>>");
		host.run(800);
		assertTrue(host.screen(), host.current() instanceof BookListActivity);
		assertTrue(host.screen(), host.screen().contains(name) && host.screen().contains(first));
		assertEquals(books, ((ListView) host.current().findViewById(R.id.list_view)).getCount());
		back();
	}

	@Test
	public void limitedFreeTabShowsItsBooksWithTheCountdown() {
		TestServer.start();
		HomeActivity home = home();
		Views.tap(home.findViewById(R.id.tab_layout), "限免");
		host.run(1500);
		assertTrue(host.screenOf(home).contains("限时免费"));
		// the first shelf: a grid pager of its books with the countdown of the free time
		BookGridViewPager grid = Views.all(home.findViewById(R.id.layout_home_contaner), BookGridViewPager.class).get(0);
		Views.text(grid, "星火炼心");
		String countdown = countdown(grid);
		// The countdown reads as days, then hours, minutes and seconds, such as 2天3:15:40.
		assertTrue(countdown, countdown.matches("\\d+天\\d+:\\d+:\\d+"));
		// Running past one second must change the shown countdown.
		host.run(1100);
		assertNotEquals(countdown, countdown(grid));
		Views.tap(grid, "边关月");
		host.run(500);
		assertEquals(8, openedBookId());
	}

	private static String countdown(View grid) {
		// Joins the texts of every TextView under the time view in order, since the countdown is
		// split over several.
		StringBuilder sb = new StringBuilder();
		for (TextView text : Views.all(grid.findViewById(R.id.extra_time), TextView.class)) {
			sb.append(text.getText());
		}
		return sb.toString();
	}

	@Test
	public void toolbarOpensTheCategoriesAndTheLibrary() {
		TestServer.start();
		HomeActivity home = home();
		home.findViewById(R.id.btn_toolbar_search).performClick();
		host.run(500);
		assertTrue(host.current() instanceof SortActivity);
		back();
		home.findViewById(R.id.btn_toolbar_library).performClick();
		host.run(500);
		assertTrue(host.current() instanceof BookLibraryActivity);
	}

	@Test
	public void homeOpenedOnTheShelfTakesBackAndShelvesWithoutBooksHoldUp() {
		TestServer.start();
		TestServer.login("reader@test.com");
		HomeActivity home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
				.putExtra("showShelf", true));
		host.run(1500);
		// On the shelf start, the first back press only shows the toast asking for a second press.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// shelves whose book list is missing: layout 5 is built, and a tap on layout 6 opens nothing
		ShelfViewCreator creator = new ShelfViewCreator(home, null);
		assertNotNull(creator.createView(new BaseShelf(JsonUtil.getJSONObject("{\"layoutId\":5}")), null));
		View carousel = creator.createView(new BaseShelf(JsonUtil.getJSONObject("{\"layoutId\":6}")), null);
		// No assertion follows this press, so the test passes as long as the tap throws nothing.
		Views.press(Views.all(carousel, DisViewpager.class).get(0));
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndOneBelowTheLowestForcesIt() {
		ReplacementServer server = TestServer.start();
		server.setVersion(99, 0, "", "修复了已知问题;新增书库筛选");
		// The last version check time is set two hours back (2 × 3,600,000 ms) so that home checks
		// again on start; the same reset is repeated before the second start.
		ConfigService.saveValue("config_get_version_time_1", System.currentTimeMillis() - 2 * 3600000L);
		home();
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The notes are split at the semicolon, so 修复了已知问题;新增书库筛选 shows as two lines on the
		// dialog.
		assertTrue(host.screen(), host.screen().contains("修复了已知问题\n新增书库筛选"));
		assertTrue(host.screen(), host.screen().contains("[现在更新]"));

		// Only the second number and the notes change, and the test expects the next start to show
		// the unusable-version message with an exit button.
		server.setVersion(99, 50, "", "");
		ConfigService.saveValue("config_get_version_time_1", System.currentTimeMillis() - 2 * 3600000L);
		host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		host.run(1500);
		assertTrue(host.screen(), host.screen().contains("当前版本已不可用，请升级新版本。") && host.screen().contains("[退出]"));
	}
}
