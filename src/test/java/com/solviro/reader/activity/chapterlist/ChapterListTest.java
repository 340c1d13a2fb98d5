/*
 * Checks the chapter list reached from a book's detail page: which row marks the reader's place,
 * which chapters show the paid icon, the reverse-order button, opening a chapter in the reader,
 * and the retry view when the network is missing. Rows are found by their text among the list's
 * laid-out children. They are tapped through performItemClick at their flat position.
 */
package com.solviro.reader.activity.chapterlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.activity.bookdetail.BookDetailTest;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.model.service.BookmarkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

/** The chapter list as the book detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	private Host host;

	@Before
	public void setUp() {
		TestServer.start();
		host = new Host();
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	private ExpandableListView openChapterList() {
		BookDetailTest.openDetail(host, "青云剑歌");
		host.current().findViewById(R.id.book_chapter_list).performClick();
		host.run(1000);
		assertTrue(host.current() instanceof ChapterListActivity);
		return (ExpandableListView) host.current().findViewById(R.id.list_view);
	}

	/** The shown row of the list with this name. */
	private static View row(ExpandableListView list, String name) {
		// Only rows currently laid out are searched, so a row outside the shown part is reported
		// as missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView);
			if (name.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	private void tap(ExpandableListView list, String name) {
		View row = row(list, name);
		// getPositionForView gives the flat position across groups and children, which
		// performItemClick needs along with the row's id.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.run(1000);
	}

	@Test
	public void listMarksServerPositionAndPaidChaptersReversesAndOpensAChapter() {
		TestServer.login("reader@test.com");
		// the reader's bookmark sync has told the server chapter 104
		TestServer.send("/book/1/bookmark?chapterId=104&position=0", null, false);
		ExpandableListView list = openChapterList();
		assertEquals(View.VISIBLE, shown(row(list, "第四章 渡口"), R.id.text_chapter_current_notice));
		assertEquals(View.GONE, shown(row(list, "第五章 夜雨"), R.id.text_chapter_current_notice));
		assertEquals(View.VISIBLE, shown(row(list, "第五章 夜雨"), R.id.img_chapter_vip));
		// After the tap on the volume heading, 第一章 旧剑 is a shown row, free of the paid icon.
		tap(list, "第一卷 下山");
		assertEquals(View.GONE, shown(row(list, "第一章 旧剑"), R.id.img_chapter_vip));

		host.current().findViewById(R.id.chapterlist_reverse_btn).performClick();
		host.run(500);
		assertEquals("正序", ((Button) host.current().findViewById(R.id.chapterlist_reverse_btn)).getText().toString());
		// Reversed, the second volume's heading is followed straight by 第六章 封剑, and the button
		// offers 正序 to turn back.
		assertTrue(host.screen(), host.screen().contains("第二卷 江湖\n第六章 封剑\n"));

		Activity chapters = host.current();
		tap(list, "第五章 夜雨");
		assertTrue(host.current() instanceof ReadActivity);
		assertEquals(105, host.current().getIntent().getIntExtra("chapterId", 0));
		// Opening chapter 105 also finishes the chapter list.
		assertTrue(chapters.isFinishing());
	}

	@Test
	public void offlineShowsTheRetryViewAndRetryLoadsWithTheLocalBookmark() {
		BookmarkService.updateBookmark(1, 102, 0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored for the retry; it is removed only after
		// the detail page has loaded, so just the chapter list meets the missing network.
		NetworkInfo network = cm.getActiveNetworkInfo();
		BookDetailTest.openDetail(host, "青云剑歌");
		shadowOf(cm).setActiveNetworkInfo(null);
		host.current().findViewById(R.id.book_chapter_list).performClick();
		host.run(1000);
		assertTrue(host.screen(), host.screen().contains("网络不给力，点击屏幕重试"));

		shadowOf(cm).setActiveNetworkInfo(network);
		host.current().findViewById(R.id.error_view).performClick();
		host.run(1000);
		ExpandableListView list = (ExpandableListView) host.current().findViewById(R.id.list_view);
		// No login happened in this test, so the current mark comes from the local bookmark on
		// chapter 102, 第二章 山门.
		assertEquals(View.VISIBLE, shown(row(list, "第二章 山门"), R.id.text_chapter_current_notice));
		assertEquals(View.INVISIBLE, host.current().findViewById(R.id.error_view).getVisibility());
	}
}
