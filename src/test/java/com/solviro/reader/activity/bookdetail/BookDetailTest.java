/*
 * Drives the book detail screen through Host, opened from the 玄幻 category list by tapping a row.
 * It checks the details shown and the links to other works, recommendations, reading and the
 * chapter list. Following and unfollowing must show up in the local book store and on home's shelf
 * tab. It also covers the login screen for logged-out follows and the share sheet.
 */
package com.solviro.reader.activity.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.chapterlist.ChapterListActivity;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** The book detail as a user meets it, opened from a category's book list. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
	/**
	 * New for each test; the screen stack and simulated time live in it.
	 */
	private Host host;

	@Before
	public void setUp() {
		TestServer.start();
		host = new Host();
		// a phone in use is in touch mode: the list then keeps its header at the top
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	/** Taps the row of the list whose item has this name. */
	public static void tap(Host host, ListView list, String name) {
		// Finds the row by the item's name, scrolls it into view, lets 200 ms pass for layout,
		// then clicks it and gives the next screen 1000 ms to open.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof JSONObject && name.equals(JsonUtil.getString((JSONObject) item, "name"))) {
				list.setSelection(i);
				host.run(200);
				// getChildAt counts only laid-out rows, from the first visible one, hence i minus
				// that position.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				host.run(1000);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The category 玄幻 as its list shows it, and a tap on one of its books. */
	public static Activity openDetail(Host host, String name) {
		// The category list for /sort/1, titled as the app would title it.
		host.start(new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)
				.putExtra("bookListUrl", "/sort/1").putExtra("title", "玄幻"));
		host.run(1000);
		tap(host, (ListView) host.current().findViewById(R.id.list_view), name);
		assertTrue(host.current() instanceof BookDetailActivity);
		return host.current();
	}

	private void click(int id) {
		host.current().findViewById(id).performClick();
		// Every click is followed by a second of simulated time for what it opens.
		host.run(1000);
	}

	@Test
	public void detailShowsTheBookItsAuthorsWorksAndLeadsOn() {
		TestServer.login("reader@test.com");
		// A bookmark on book 1, chapter 101, so the detail offers 继续阅读 rather than a fresh start.
		BookmarkService.updateBookmark(1, 101, 0);
		Activity detail = openDetail(host, "青云剑歌");
		String screen = host.screen();
		for (String text : new String[] { "青云剑歌", "完结", "青山客", "类别：玄幻", "字数：1260000字", "点击：15800次",
				"书迷：320人", "继续阅读", "少年林舟背一柄旧剑下山", "精品推荐", "万灵山海录" }) {
			assertTrue(text + " in\n" + screen, screen.contains(text));
		}
		// This book has no limited-free mark; 星火炼心 below has it.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageView_xianmian).getVisibility());

		// another work of the author: a serial, limited free, never read
		tap(host, (ListView) detail.findViewById(R.id.list_view), "星火炼心");
		assertTrue(host.screen(), host.screen().contains("星火炼心\n连载\n"));
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.imageView_xianmian).getVisibility());
		assertEquals("开始阅读", ((TextView) host.current().findViewById(R.id.read_button)).getText().toString());
		click(R.id.img_toolbar_back);
		assertEquals(detail, host.current());
		// a book of the recommendation pager; the back key closes its detail
		GridView recommended = (GridView) detail.findViewById(R.id.gridView_book_detail_recommend);
		// The first cell of the recommendation grid.
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		host.run(1000);
		assertTrue(host.screen(), host.screen().contains("万灵山海录\n连载\n墨笔生"));
		host.current().onBackPressed();
		host.run(500);
		assertEquals(detail, host.current());
		// with a book click listener on its adapter, a tapped cell tells that listener its book
		GridViewAdapterRecommend cells = (GridViewAdapterRecommend) recommended.getAdapter();
		List<Book> clicked = new ArrayList<Book>();
		// The listener is set straight on the adapter, bypassing the screen's own handling of the
		// grid.
		cells.setOnBookClickListener((view, book) -> clicked.add(book));
		// performClick returns true only when a click listener was called.
		assertTrue(cells.getView(0, null, recommended).performClick());
		assertEquals(Arrays.asList(cells.getItem(0)), clicked);

		click(R.id.read_button);
		assertTrue(host.screen(), host.current() instanceof ReadActivity);
		// The read button passes book 1 as bookId.
		assertEquals(1, host.current().getIntent().getIntExtra("bookId", 0));
		// Closing the reader returns to the detail before its chapter list button is used.
		host.current().finish();
		host.run(500);
		click(R.id.book_chapter_list);
		assertTrue(host.current() instanceof ChapterListActivity);
		assertEquals("青云剑歌", host.current().getIntent().getStringExtra("bookName"));
	}

	@Test
	public void followPutsTheBookOnTheShelfAndUnfollowTakesItOff() {
		TestServer.login("reader@test.com");
		Activity home = host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		host.run(1000);
		((android.view.ViewGroup) home.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
		host.run(1000);
		assertFalse(host.screenOf(home).contains("星火炼心"));

		openDetail(host, "星火炼心");
		click(R.id.follow_button);
		assertEquals("已追", ((TextView) host.current().findViewById(R.id.follow_button)).getText().toString());
		// 星火炼心 is book 3; following stores it locally.
		assertNotNull(BookService.getBook(3));
		// Home, though covered by the detail, already shows the book on its shelf.
		assertTrue(host.screenOf(home), host.screenOf(home).contains("星火炼心"));

		click(R.id.follow_button);
		assertEquals("追书", ((TextView) host.current().findViewById(R.id.follow_button)).getText().toString());
		assertNull(BookService.getBook(3));
		assertFalse(host.screenOf(home).contains("星火炼心"));
	}

	@Test
	public void followWhenLoggedOutOpensTheLoginScreen() {
		// No login in this test, so the follow cannot proceed.
		openDetail(host, "星火炼心");
		click(R.id.follow_button);
		assertTrue(host.current() instanceof UserLoginActivity);
		// Nothing is stored for a refused follow.
		assertNull(BookService.getBook(3));
	}

	@Test
	public void shareSheetOffersWeChatQqAndWeiboAndCancelClosesIt() {
		openDetail(host, "青云剑歌");
		click(R.id.detail_share_btn);
		// The share sheet is the application's latest popup window.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		// WeChat (the served SDK) is not installed here
		for (int id : new int[] { R.id.btn_share_1, R.id.btn_share_2 }) {
			// Reset before each button, so the toast checked comes from that click alone.
			ShadowToast.reset();
			sheet.getContentView().findViewById(id).performClick();
			host.run(500);
			assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		}
		// Weibo holds no token and QQ's stand-in answers with an error: nothing opens
		ShadowToast.reset();
		sheet.getContentView().findViewById(R.id.btn_share_3).performClick();
		sheet.getContentView().findViewById(R.id.btn_share_4).performClick();
		host.run(500);
		assertTrue(host.current() instanceof BookDetailActivity);
		assertNull(ShadowToast.getTextOfLatestToast());

		sheet.getContentView().findViewById(R.id.btn_share_cancel).performClick();
		// Cancel dismisses the sheet.
		assertFalse(sheet.isShowing());
	}
}
