/*
 * Drives ShelfCheckService against the test server and the local store. The first test binds the
 * service directly and runs one check. It verifies that the check adds followed books, drops books
 * the server no longer has, refreshes an old catalogue, records the check time and takes the
 * server's bookmark, and that a second start replaces the running thread. The second test goes
 * through HomeActivity and the app's broadcasts: STOP ends the thread, START runs a new check, and
 * RESTART cuts short the wait between checks.
 */
package com.solviro.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.solviro.reader.Host;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.vo.ChapterProto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfCheckServiceTest {

	@Test
	public void checkBringsTheLocalShelfInStepWithTheServer() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		TestServer.send("/book/follow/1", null, false);
		TestServer.send("/book/follow/2", null, false);
		// read elsewhere: the server keeps the place in book 1
		int[] chapter = server.chapter(false);
		// The server hands out a chapter of book 1, and its id in chapter[1] becomes the
		// server-side bookmark at position 57.
		assertEquals(1, chapter[0]);
		TestServer.send("/book/1/bookmark?chapterId=" + chapter[1] + "&position=57", null, false);
		// on this device: book 1 with an old catalogue, and book 3 that the server shelf no longer has
		for (int id : new int[] { 1, 3 }) {
			Book book = new Book();
			book.setBookId(id);
			BookService.addBookToShelf(book);
		}
		BookContent old = new BookContent();
		old.setBookId(1);
		// An empty JSON catalogue; after the check it must parse as a ChapterProto with chapters.
		old.setContent("[{\"volumeId\":1,\"title\":\"旧\",\"chapters\":[]}]".getBytes());
		BookContentService.setBookContent(old);

		final List<Integer> notices = new ArrayList<Integer>();
		ReaderApplication.getInstance().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Collects the type of each local_notify broadcast, 0 when it has none, so the
				// test can wait for the end-of-add notice.
				notices.add(intent.getIntExtra("type", 0));
			}
		}, new IntentFilter("local_notify"));

		ShelfCheckService service = Robolectric.buildService(ShelfCheckService.class).create().get();
		// onBind hands back the binder whose startCheck and stopCheck control the check thread.
		ShelfCheckService.CheckBinder binder = (ShelfCheckService.CheckBinder) service.onBind(new Intent());
		binder.startCheck();
		Wait.until(() -> notices.contains(EnumLocalTType.SHELF_SHOW_ADD_END.getValue()));
		// a second start (another client binding) leaves one thread checking
		Thread first = checkThread();
		binder.startCheck();
		Wait.until(() -> !first.isAlive() && checkThread().isAlive());
		binder.stopCheck();

		List<Integer> ids = BookService.listBookShelfIds();
		// Sorted because the test relies on which ids are present, not on their order.
		Collections.sort(ids);
		// Book 3 is gone, and book 2, followed only on the server, has been added.
		assertEquals("[1, 2]", ids.toString());
		assertTrue(BookService.getBook(2).getBookName().length() > 0);
		ChapterProto catalogue = ChapterProto.parseFrom(BookContentService.getBookContent(1).getContent());
		assertTrue(catalogue.getVolume(0).getChapterCount() > 0);
		assertTrue(ConfigService.getLongValue("config_shelf_check_time") > 0);
		assertEquals(chapter[1], BookmarkService.getBookmark(1).getChapterId());
		assertEquals(57, BookmarkService.getBookmark(1).getPosition());
	}

	/** The service's check thread (the one its binder starts, stops and restarts). */
	private static Thread checkThread() {
		try {
			Field field = ShelfCheckService.class.getDeclaredField("checkThread");
			field.setAccessible(true);
			// The field is static, so it is read with a null instance. Reflection failures become
			// IllegalStateException, so the Wait lambdas need no checked exception.
			return (Thread) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void homesReceiverStartsStopsAndRestartsTheCheck() {
		TestServer.start();
		TestServer.login("reader@test.com");
		// the RESTART that login posts goes out before home listens, so it cannot land on the STOP below
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		ReaderApplication app = ReaderApplication.getInstance();
		Host host = new Host();
		TestServer.send("/book/follow/1", null, false);
		// home binds the service, which starts the check
		host.start(new Intent(app, HomeActivity.class));
		// The book followed before home starts shows that the first check has run.
		Wait.until(() -> BookService.getBook(1) != null);

		app.sendRestartCheckTaskBroadCast(EnumServiceType.STOP);
		Wait.until(() -> !checkThread().isAlive());
		TestServer.send("/book/follow/2", null, false);
		app.sendRestartCheckTaskBroadCast(EnumServiceType.START);
		// Book 2 appearing shows that START began a new check after STOP.
		Wait.until(() -> BookService.getBook(2) != null);

		// while the check sleeps out its five minutes
		Wait.until(() -> checkThread().getState() == Thread.State.TIMED_WAITING);
		TestServer.send("/book/follow/3", null, false);
		app.sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);
		// Book 3 appears while the interval has not run out, so RESTART must cut the wait short.
		Wait.until(() -> BookService.getBook(3) != null);
	}
}
