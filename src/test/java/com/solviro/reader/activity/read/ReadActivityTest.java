/*
 * Exercises the reader end to end under Robolectric against the replacement server. Each test
 * starts the server, logs in and gets a fresh Host, which starts activities, runs the app for a
 * given time and reports the screen in front. Helpers open a book, send taps, swipes and keys to
 * the read view at mid-height, and read the current page back as its page number, chapter name and
 * drawn words. Assertions therefore compare whole pages with the server's own paragraphs. The
 * tests cover paging, bookmarks, offline reading, paid chapters and coins, settings, the chapter
 * drawer, the end-of-book recommendations, back-key order, broadcasts and push messages.
 */
package com.solviro.reader.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.chapterlist.ChapterListActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.user.UserLoginActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.page.Line;
import com.solviro.reader.page.Page;
import com.solviro.reader.page.Word;
import com.solviro.reader.view.BatteryView;
import com.solviro.reader.view.ShareBookDialog;
import com.solviro.reader.widget.ReadPageView;
import com.solviro.widget.pager.ReadView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import stubs.server.ReplacementServer;

/**
 * The reader as a user meets it, against the server replacement. The screen is low, so that the
 * short chapters of the replacement take several pages (measureText counts about 1 px a character).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h160dp")
public class ReadActivityTest {
	/**
	 * The tests read chapter text, credit coins and check balances through it.
	 */
	private ReplacementServer server;
	/**
	 * host.current() is the screen in front, which tests compare with the activity they expect.
	 */
	private Host host;
	private ReadActivity activity;

	@Before
	public void logIn() {
		server = TestServer.start();
		TestServer.login("reader@test.com");
		host = new Host();
	}

	/** The book as the shelf and the detail screen pass it. */
	private Book book(int bookId) {
		// The book comes from the replacement server's JSON, so the intent carries the same Book
		// the shelf would pass.
		return BookService.getBook(TestServer.send("/book/" + bookId, null, false).optJSONObject("book"));
	}

	/** Opens the reader as the shelf does: the book, at its bookmark or at the given chapter. */
	private void open(int bookId, int chapterId) {
		Intent intent = new Intent(ReaderApplication.getInstance(), ReadActivity.class).putExtra("bookId", bookId)
				.putExtra("book", book(bookId));
		// With chapterId 0 no chapter extra is sent, and the reader picks the chapter itself,
		// which the reopening test relies on.
		if (chapterId != 0) {
			intent.putExtra("chapterId", chapterId);
		}
		activity = (ReadActivity) host.start(intent);
		// Paid or login-only chapters never get a page number, so the wait also ends on the error
		// page; 300 ms more lets the opening settle.
		Wait.until(() -> page().getNumText().length() > 0 || page().findViewById(R.id.error_pager_view).isShown());
		host.run(300);
	}

	private ReadFragment fragment() {
		return activity.getReadFragment();
	}

	private ReadView readView() {
		return (ReadView) activity.findViewById(R.id.read_view);
	}

	private ReadPageView page() {
		return (ReadPageView) readView().getReadViewPager().getCurrentView();
	}

	/** The page number and the text drawn on the current page, e.g. "2/3 第一章 旧剑|...". */
	private String shown() {
		StringBuilder sb = new StringBuilder(page().getNumText().getText()).append(' ')
				.append(page().getNameText().getText()).append('|');
		Page p = fragment().getCurrentPage();
		for (Line line : p == null ? Collections.<Line>emptyList() : p.getList()) {
			for (Word word : line.getWlist()) {
				sb.append(word.getText());
			}
		}
		return sb.toString();
	}

	private String paragraph(int chapterId, int i) {
		// Paragraphs are the server's chapter text split at newlines, index 0 first.
		return server.chapterText(chapterId).split("\n")[i];
	}

	private void tap(float x) {
		touch(x, x);
	}

	private void touch(float fromX, float toX) {
		// y 80 is the middle of the 160 px high screen; with no move between down and up, only the
		// x distance tells a tap from a swipe.
		readView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 80, 0));
		readView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 80, 0));
		host.run(500);
	}

	private void onRows(ListView rows, float fromX, float toX, float y) {
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, y, 0));
		host.run(500);
	}

	/** Runs the app for millis while the screen draws its frames (a sliding drawer moves only then). */
	private void frames(long millis) {
		// The bitmap matches the 320 by 160 screen of the qualifiers, and each 100 ms step is
		// followed by one draw.
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 100) {
			host.run(100);
			activity.getWindow().getDecorView().draw(screen);
		}
	}

	private void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		host.run(500);
	}

	@Test
	public void aChapterChosenInTheChapterListOpensPagedForTheScreen() {
		host.start(new Intent(ReaderApplication.getInstance(), ChapterListActivity.class).putExtra("bookId", 1)
				.putExtra("bookName", "青云剑歌").putExtra("book", book(1)));
		host.run(1000);
		ExpandableListView list = (ExpandableListView) host.current().findViewById(R.id.list_view);
		list.expandGroup(0);
		// group 0 is row 0, its chapters rows 1.. : the second chapter
		list.performItemClick(null, 2, 0);
		host.run(1000);
		assertTrue(host.current() instanceof ReadActivity);
		activity = (ReadActivity) host.current();
		Wait.until(() -> page().getNumText().length() > 0);
		// decrypted with the user's key, checked, cut into pages; the title on the first page only
		assertEquals("1/3 |第二章 山门" + paragraph(102, 0), shown());
	}

	@Test
	public void offlineTheChapterSavedEarlierOpens() {
		open(1, 101);
		// Reading chapter 101 once saves it, and back closes that reader before the network goes.
		key(KeyEvent.KEYCODE_BACK);
		host.run(500);
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app sees no connection, so the new reader, started
		// without a Book extra, must page the chapter from what it saved.
		shadowOf(network).setActiveNetworkInfo(null);
		activity = (ReadActivity) host.start(new Intent(ReaderApplication.getInstance(), ReadActivity.class)
				.putExtra("bookId", 1).putExtra("chapterId", 101));
		Wait.until(() -> page().getNumText().length() > 0);
		assertEquals("1/3 |第一章 旧剑" + paragraph(101, 0), shown());
	}

	@Test
	public void tapsSwipesAndVolumeKeysTurnPagesAcrossChapters() {
		open(1, 101);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		// Volume up on the first page of the first chapter turns nothing and only shows a toast.
		assertEquals(activity.getString(R.string.first_page_yet), ShadowToast.getTextOfLatestToast());
		assertTrue(shown().startsWith("1/3 |第一章 旧剑"));
		// x 300, on the right of the 320 px screen, turns forward and x 10 turns back; page 2
		// holds paragraphs 1 and 2 whole, under a header that names the chapter.
		tap(300);
		assertEquals("2/3 第一章 旧剑|" + paragraph(101, 1) + paragraph(101, 2), shown());
		// A swipe from x 250 to x 50 turns forward, and the opposite swipe from page 1 of chapter
		// two returns to the last page of chapter one.
		touch(250, 50);
		assertTrue(shown().startsWith("3/3 "));
		// into the next chapter, preloaded from /chapter2
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals("1/3 |第二章 山门" + paragraph(102, 0), shown());
		touch(50, 250);
		assertTrue(shown().startsWith("3/3 "));
		tap(10);
		assertTrue(shown().startsWith("2/3 第一章 旧剑|"));
	}

	@Test
	public void theReaderKeepsItsPlaceAndReopensThere() {
		open(1, 101);
		tap(300);
		assertTrue(shown().startsWith("2/3 第一章 旧剑|"));
		// Polled, since the bookmark is written in the background; a position above 0 shows it
		// records page 2, not the chapter start.
		Wait.until(() -> BookmarkService.getBookmark(1) != null && BookmarkService.getBookmark(1).getPosition() > 0);
		assertEquals(101, BookmarkService.getBookmark(1).getChapterId());
		assertNotNull(BookHistoryService.getBook(1));
		// the server's bookmark too: a new reader opens the book where this one left it
		Wait.until(() -> TestServer.send("/book/1/chapter", null, false).optInt("lastReadPosition") == 101);

		key(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
		host.run(500);
		// Reopened without a chapter id, the reader returns to page 2 of chapter 101.
		open(1, 0);
		assertTrue(shown().startsWith("2/3 第一章 旧剑|"));
	}

	private String errorPage() {
		// Joined as title|price and words|error text|first button; the error text is empty when
		// hidden, and the second button is appended only when shown.
		return ((TextView) page().findViewById(R.id.chapter_view)).getText() + "|"
				+ ((TextView) page().findViewById(R.id.chapter_info)).getText() + "|"
				+ (page().findViewById(R.id.error_view).isShown() ? ((TextView) page().findViewById(R.id.error_view)).getText() : "") + "|"
				+ ((TextView) page().findViewById(R.id.error_button)).getText()
				+ (page().findViewById(R.id.error_button_2).isShown() ? "|" + ((TextView) page().findViewById(R.id.error_button_2)).getText() : "");
	}

	@Test
	public void aPaidChapterWithoutCoinsShowsItsPriceAndOffersRecharge() {
		open(1, 103);
		// The word count shown is the number of characters in the chapter text once the newlines
		// are removed.
		int words = server.chapterText(103).replace("\n", "").length();
		// 15 coins is the price; with a zero balance only the recharge button is offered.
		assertEquals("第三章 红包雨|15读书币 / " + words + "字|本章需要购买，您余额不足，请充值|充值", errorPage());
		page().findViewById(R.id.error_button).performClick();
		host.run(500);
		assertTrue(host.current() instanceof MoneyActivity);
		// Opening the recharge screen spends nothing, so the balance stays 0.
		assertEquals(0, server.coins(server.userId("reader@test.com")));
	}

	@Test
	public void coinsBuyAChapterAndAutoBuyBuysTheNextOnes() {
		int user = server.userId("reader@test.com");
		// With 100 coins the page offers buying this chapter and turning on automatic buying,
		// instead of a recharge.
		server.credit(user, 100);
		open(1, 103);
		assertTrue(errorPage(), errorPage().endsWith("|购买本章|开启自动订阅"));
		page().findViewById(R.id.error_button).performClick();
		Wait.until(() -> page().getNumText().length() > 0);
		assertEquals("1/3 |第三章 红包雨" + paragraph(103, 0), shown());
		// 100 - 15 = 85: the price came off once.
		assertEquals(85, server.coins(user));

		// the next chapter: buy it and every next one
		tap(300);
		tap(300);
		tap(300);
		Wait.until(() -> page().findViewById(R.id.error_pager_view).isShown());
		// The second button turns on automatic buying and also buys chapter four: 85 - 15 = 70.
		page().findViewById(R.id.error_button_2).performClick();
		Wait.until(() -> page().getNumText().length() > 0);
		host.run(500);
		assertEquals("1/4 |第四章 渡口" + paragraph(104, 0), shown());
		assertEquals(70, server.coins(user));
		ImageView autoBuy = (ImageView) readView().getPopActionBarView().findViewById(R.id.read_top_img_auto_buy);
		// While automatic buying is on, the top bar's icon carries the first theme's toolbar tint.
		assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(R.color.read_font1_toolbar_tint_color),
				PorterDuff.Mode.SRC_ATOP), autoBuy.getColorFilter());
		// Chapter four has four pages, so three taps reach its last page and the fourth enters
		// chapter five. That chapter is bought with no button pressed, and the balance falls from
		// 70 to 52.
		for (int i = 0; i < 4; i++) {
			tap(300);
		}
		Wait.until(() -> page().getNumText().length() > 0);
		assertTrue(shown(), shown().startsWith("1/3 |第五章 夜雨"));
		assertEquals(52, server.coins(user));

		// the top bar turns it off again
		tap(160);
		readView().getPopActionBarView().findViewById(R.id.read_top_btn_auto_buy).performClick();
		Wait.until(() -> "取消自动订阅成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once it is off, the icon turns grey and the server reports automatic buying off.
		assertEquals(new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.SRC_ATOP), autoBuy.getColorFilter());
		assertFalse(TestServer.send("/book/1/autoSubscribe", null, false).optBoolean("auto"));
	}

	@Test
	public void aPaidChapterAfterTheSessionEndedOffersLogin() {
		// After the reset the reader counts as logged out: the paid chapter's page has no title or
		// price, only the login prompt and button.
		server.reset();
		open(1, 103);
		assertEquals("||本章为VIP章节，请先登录|登录", errorPage());
		page().findViewById(R.id.error_button).performClick();
		host.run(500);
		assertTrue(host.current() instanceof UserLoginActivity);
	}

	@Test
	public void loggedOutTheReaderSendsToTheLoginScreen() {
		// Logged out before the start, the reader shows a toast, opens the login screen and
		// finishes itself instead of the chapter.
		ReaderApplication.getInstance().logout();
		activity = (ReadActivity) host.start(new Intent(ReaderApplication.getInstance(), ReadActivity.class)
				.putExtra("bookId", 1).putExtra("chapterId", 103));
		host.run(500);
		assertEquals("登录信息失效，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(host.current() instanceof UserLoginActivity);
		assertTrue(activity.isFinishing());
	}

	/** The first word of the current page: its paint tells the font size and colour the page uses. */
	private Paint text() {
		return fragment().getCurrentPage().getList().get(1).getWlist().get(0).getPaint();
	}

	private int color(int res) {
		return activity.getResources().getColor(res);
	}

	@Test
	public void theSettingsPanelChangesThePageAtOnceAndKeepsTheSettings() {
		open(1, 101);
		// The middle tap shows the top bar; the font button swaps it for the font panel.
		tap(160);
		assertTrue(readView().getPopActionBar().isShowing());
		readView().getPopFooterView().findViewById(R.id.footer_font_config).performClick();
		host.run(300);
		assertTrue(readView().getPopFontWindow().isShowing());
		assertFalse(readView().getPopActionBar().isShowing());
		View panel = readView().getPopFontWindow().getReadFontView();

		int size = ConfigService.getIntValue("config_read_font_size");
		// button2 raises the size by 3, stored and applied at once: the first word's paint already
		// has the new size.
		panel.findViewById(R.id.button2).performClick();
		assertEquals(size + 3, ConfigService.getIntValue("config_read_font_size"));
		assertEquals(size + 3, (int) text().getTextSize());

		// Theme 2 is stored as 2 and changes both the page background and the text colour.
		panel.findViewById(R.id.read_theme2).performClick();
		assertEquals(2, ConfigService.getIntValue("config_read_theme"));
		assertEquals(color(R.color.read_font2_bg_color), ((ColorDrawable) page().getBackground()).getColor());
		assertEquals(color(R.color.read_font2_color), text().getColor());

		SeekBar brightness = (SeekBar) panel.findViewById(R.id.seekBar_brightness);
		// A DPAD right key steps the bar by one. The window brightness is the progress scaled into
		// 0..1, so 255 gives 1.0, and moving the bar turns following the system off.
		brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(brightness.getProgress(), ConfigService.getIntValue("config_read_brightness"));
		assertEquals(brightness.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001);
		assertFalse(ConfigService.getBooleanValue("config_read_follow_system_light", true));
		// The toggle turns following the system back on and returns brightness to the system with
		// BRIGHTNESS_OVERRIDE_NONE.
		panel.findViewById(R.id.toggleButton_system_brightness).performClick();
		assertTrue(ConfigService.getBooleanValue("config_read_follow_system_light", false));
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0.001);

		int y = fragment().getCurrentPage().getList().get(1).getY();
		panel.findViewById(R.id.font_view_spacing_3).performClick();
		assertEquals(3, ConfigService.getIntValue("config_read_vertical_spacing"));
		assertTrue(fragment().getCurrentPage().getList().get(1).getY() > y);

		// Timeout choice 3 keeps the screen on through the window flag.
		panel.findViewById(R.id.font_view_time_3).performClick();
		assertEquals(3, ConfigService.getIntValue("config_read_TIMEOUT"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		panel.findViewById(R.id.font_view_effect_2).performClick();
		assertEquals(2, ConfigService.getIntValue("config_read_EFFECT"));
		assertTrue(panel.findViewById(R.id.font_view_effect_2).isSelected());
	}

	@Test
	public void dayAndNightSwitchTheColours() {
		open(1, 101);
		tap(160);
		View dayNight = readView().getPopFooterView().findViewById(R.id.footer_read_model);
		dayNight.performClick();
		// The footer button switches between mode 2 with night colours and mode 1 with the first
		// theme's colours.
		assertEquals(2, ConfigService.getIntValue("config_read_model"));
		assertEquals(color(R.color.read_font_night_bg_color), ((ColorDrawable) page().getBackground()).getColor());
		assertEquals(color(R.color.read_font_night_color), text().getColor());
		dayNight.performClick();
		assertEquals(1, ConfigService.getIntValue("config_read_model"));
		assertEquals(color(R.color.read_font1_bg_color), ((ColorDrawable) page().getBackground()).getColor());
		assertEquals(color(R.color.read_font1_color), text().getColor());
	}

	@Test
	public void theDrawerListsTheChaptersReversesAndJumps() {
		open(1, 101);
		tap(160);
		readView().getPopFooterView().findViewById(R.id.footer_chapter_list).performClick();
		// The drawer slides only while frames are drawn, hence frames rather than a plain run.
		frames(1000);
		assertTrue(fragment().isDrawerOpen());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_view);
		ExpandableListAdapter chapters = list.getExpandableListAdapter();
		// There are two volume groups, and the first child of group 0 is chapter one, marked as
		// the chapter being read.
		assertEquals(2, chapters.getGroupCount());
		View first = chapters.getChildView(0, 0, false, null, list);
		assertEquals("第一章 旧剑", ((TextView) first.findViewById(R.id.textView)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.text_chapter_current_notice).getVisibility());

		Button reverse = (Button) activity.findViewById(R.id.btn_chapter_list_reverse);
		// Reversing flips the button's label and puts the last chapter first in group 0.
		reverse.performClick();
		assertEquals("正序", reverse.getText().toString());
		assertEquals("第六章 封剑", ((TextView) chapters.getChildView(0, 0, false, null, list).findViewById(R.id.textView)).getText().toString());
		// 第二章 is now the second of the last volume
		list.expandGroup(1);
		// Flat positions in an ExpandableListView count group rows too, so the position of group
		// 1, child 1 is looked up rather than written.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		frames(1000);
		assertFalse(fragment().isDrawerOpen());
		Wait.until(() -> page().getNumText().length() > 0);
		assertEquals("1/3 |第二章 山门" + paragraph(102, 0), shown());
	}

	@Test
	public void theTopBarFollowsAndUnfollowsAndTheFooterOpensTheDetail() {
		open(1, 101);
		tap(160);
		ImageView followed = (ImageView) readView().getPopActionBarView().findViewById(R.id.read_top_img_follow);
		View follow = readView().getPopActionBarView().findViewById(R.id.read_top_btn_follow);
		// Each click flips following: the book enters the local store with the followed icon, then
		// leaves it with the plain one.
		follow.performClick();
		Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(BookService.getBook(1));
		assertEquals(R.drawable.read_top_followed, shadowOf(followed.getDrawable()).getCreatedFromResId());
		follow.performClick();
		Wait.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BookService.getBook(1));
		assertEquals(R.drawable.read_top_follow, shadowOf(followed.getDrawable()).getCreatedFromResId());

		// The detail button opens BookDetailActivity with this Book in its intent.
		readView().getPopFooterView().findViewById(R.id.footer_detail).performClick();
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		host.run(1000);
		assertTrue(host.current() instanceof BookDetailActivity);
		assertEquals(1, ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
	}

	@Test
	public void afterTheLastPageComeTheRecommendationsTheFinishedNoteAndShare() {
		// Book 4's chapter 405 is paid, and with 100 coins the first button buys it.
		server.credit(server.userId("reader@test.com"), 100);
		open(4, 405);
		page().findViewById(R.id.error_button).performClick();
		Wait.until(() -> page().getNumText().length() > 0);
		ListView rows = (ListView) activity.findViewById(R.id.chapter_end_recommend_list);
		String before = null, last = null;
		// Turns at most five pages until the recommendations show; last holds the page before the
		// final turn and before the page before that.
		for (int i = 0; i < 5 && !rows.isShown(); i++) {
			before = last;
			last = shown();
			tap(300);
		}
		assertEquals("本书已完结，看看其他好书吧", ((TextView) activity.findViewById(R.id.chapter_end_rec_text)).getText().toString());
		assertEquals(3, rows.getAdapter().getCount());
		activity.findViewById(R.id.ch_end_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareBookDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("午夜便利店", ((TextView) row.findViewById(R.id.end_rec_name)).getText().toString());

		// a swipe back that starts on a book opens none: the reader's last page is back and turns
		host.run(500);
		// A point 10 px into the first row's book view, used for both the swipe and the tap.
		float y = rows.getChildAt(0).findViewById(R.id.end_rec_book).getTop() + 10;
		// A rightward swipe that starts on a book closes the recommendations and shows the last
		// page again, with no detail screen opened. tap(10) then goes back one page, and two
		// forward turns reach the recommendations again.
		onRows(rows, 50, 250, y);
		assertTrue(host.current() instanceof ReadActivity);
		assertFalse(rows.isShown());
		assertEquals(last, shown());
		tap(10);
		assertEquals(before, shown());
		tap(300);
		tap(300);
		assertTrue(rows.isShown());
		// a tap on a book opens its detail
		host.run(500);
		// A tap at the same point opens the first row's book, book 2.
		onRows(rows, 100, 100, y);
		host.run(1000);
		assertTrue(host.current() instanceof BookDetailActivity);
		assertEquals(2, ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
	}

	@Test
	public void backClosesWhatIsOpenThenAsksToFollowABookReadForTwoChapters() {
		open(1, 101);
		// Four turns from page 1 of chapter one reach page 2 of chapter two, so two chapters have
		// been read.
		for (int i = 0; i < 4; i++) {
			tap(300);
		}
		assertTrue(shown().startsWith("2/3 第二章 山门|"));
		tap(160);
		// Back first hides the bars, then closes the drawer, then closes the comments, each time
		// without finishing the reader.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(readView().isShowing());
		tap(160);
		readView().getPopFooterView().findViewById(R.id.footer_chapter_list).performClick();
		frames(1000);
		assertTrue(fragment().isDrawerOpen());
		key(KeyEvent.KEYCODE_BACK);
		frames(1000);
		assertFalse(fragment().isDrawerOpen());
		// A drag up from y 150 to y -100 opens the chapter comments.
		readView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 150, 0));
		readView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, -100, 0));
		readView().dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, -100, 0));
		frames(1000);
		assertTrue(fragment().chapterReplyCtrl.isOpen());
		key(KeyEvent.KEYCODE_BACK);
		frames(1000);
		assertFalse(fragment().chapterReplyCtrl.isOpen());
		assertFalse(activity.isFinishing());

		// With nothing open and the book not followed, back asks whether to follow it; the
		// positive answer follows the book and finishes the reader.
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(question.isShowing());
		assertFalse(activity.isFinishing());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(activity::isFinishing);
		assertNotNull(BookService.getBook(1));
	}

	@Test
	public void theBatteryAndTheClockFollowTheirBroadcasts() throws Exception {
		open(1, 101);
		// Level 3 of scale 5 is 3 / 5 = 60 percent, read from BatteryView's private power field.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 5));
		host.run(100);
		BatteryView battery = (BatteryView) activity.findViewById(R.id.batteryView);
		Field power = BatteryView.class.getDeclaredField("power");
		power.setAccessible(true);
		assertEquals(60, power.getInt(battery));

		// the clock reads the wall time, which a test cannot move: blank it, then let a minute tick
		TextView clock = (TextView) activity.findViewById(R.id.text_time);
		clock.setText("");
		activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		host.run(100);
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), clock.getText().toString());
	}

	@Test
	public void aPushThatTheChapterIsDeletedOpensTheOneBeforeAndTurnsOnFromThere() {
		server.credit(server.userId("reader@test.com"), 100);
		open(1, 103);
		page().findViewById(R.id.error_button).performClick();
		Wait.until(() -> page().getNumText().length() > 0);
		host.run(1000);
		// the broadcast ServerMessageManager sends for the server's message
		ServerMsg deleted = new ServerMsg(1, EnumMQTTType.CHAPTER_DEL.getValue(), 0, "{\"bookId\":1,\"chapterId\":103}");
		activity.sendBroadcast(new Intent("mqtt_notify").putExtra("serverMsg", new JSONObject(deleted.getMap()).toString()));
		host.run(500);
		// The reader shows the deletion toast and moves to page 1 of chapter two, the chapter
		// before the deleted one.
		assertEquals(activity.getString(R.string.read_chapter_del), ShadowToast.getTextOfLatestToast());
		assertEquals("1/3 |第二章 山门" + paragraph(102, 0), shown());
		// A backward tap then lands on the last page of chapter one, so paging goes on from the
		// new place.
		tap(10);
		host.run(1000);
		assertTrue(shown(), shown().startsWith("3/3 第一章 旧剑|"));
	}
}
