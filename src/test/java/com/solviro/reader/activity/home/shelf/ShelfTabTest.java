/*
 * Runs the home screen's shelf tab against the test server for a logged-in reader. Books go on the
 * shelf the way follow puts them, on the server and then locally at a chosen position, before
 * shelf() opens the tab. The tab shows recommended books as a header ahead of the shelf books. The
 * tests work through item views, the edit popup from menu(), a drag gesture and pull-to-refresh,
 * then check the adapter, local BookService storage, the server's shelf and the push tags. home is
 * set only once shelf() has run.
 */
package com.solviro.reader.activity.home.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Views;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubs.server.ReplacementServer;

/** The shelf tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTabTest {
	private final Host host = new Host();
	private HomeActivity home;

	/** Follows the book as its detail screen does: on the server, then on the local shelf at this place. */
	private static void follow(int bookId, long position) {
		// The follow response carries the book under "data"; BookService.getBook turns it into a
		// Book, whose position is set before it is stored.
		Book book = BookService.getBook(JsonUtil.getJSONObject(TestServer.send("/book/follow/" + bookId, null, false), "data"));
		book.setPositionInShelf(position);
		BookService.addOrUpdateBook(book);
	}

	/** Home with the shelf tab chosen. */
	private View shelf() {
		home = (HomeActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		// The 1500 ms run lets home finish starting before the tab is chosen.
		host.run(1500);
		Views.tap(home.findViewById(R.id.tab_layout), "书架");
		host.run(500);
		// The grid fragment is looked up by its tag; its view holds the list, the swipe layout and
		// the empty view.
		return home.getSupportFragmentManager().findFragmentByTag("shelfFragmentGrid").getView();
	}

	/** The books the shelf shows, in order. */
	private static List<Integer> shown(View shelf) {
		// Walks the adapter rather than the laid-out rows, so the ids include the header books and
		// any rows scrolled out of sight.
		ShelfBookAdapter adapter = (ShelfBookAdapter) ((RecyclerView) shelf.findViewById(R.id.recyler_shelf)).getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			ids.add(adapter.getItem(i).getBookId());
		}
		return ids;
	}

	private static View book(View shelf, String name) {
		View v = Views.text(shelf.findViewById(R.id.recyler_shelf), name);
		// Climbs from the matched text up to the list's direct child, which is the whole item view
		// that the tests click and long-click.
		while (!(v.getParent() instanceof RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static PopupWindow menu() {
		// The edit menu is a PopupWindow, and the shadow application keeps the last one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void shelfShowsTheRecommendedBooksThenTheFollowedOnesNewestFirst() {
		TestServer.start();
		TestServer.login("reader@test.com");
		follow(4, 1000);
		follow(6, 3000);
		follow(9, 2000);
		// Shelf books are shown by falling position: 6 at 3000, 9 at 2000, 4 at 1000.
		View shelf = shelf();
		// shelfFirst recommends 1, 2 and 4; 4 is on the shelf already
		assertEquals(Arrays.asList(1, 2, 6, 9, 4), shown(shelf));
		// Only books 1 and 2 are recommended and not yet shelved, so two rows carry the tag.
		assertEquals(2, Views.all(shelf, View.class).stream().filter(v -> v.getId() == R.id.recommend_tag).count());

		// the mode button of the edit menu: a list, kept for next time
		book(shelf, "海风与咖啡").performLongClick();
		menu().getContentView().findViewById(R.id.imageView_popup_book_shelf_mode).performClick();
		RecyclerView list = (RecyclerView) shelf.findViewById(R.id.recyler_shelf);
		// The mode button swaps the grid for a LinearLayoutManager and stores RECYCLER_MODEL_LIST
		// under config_shelf_model.
		assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
		assertEquals(ShelfFragmentGrid.RECYCLER_MODEL_LIST, ConfigService.getIntValue("config_shelf_model"));
		host.run(300);
		// In list mode a row shows the book's name with its author on the next line of the screen
		// text.
		assertTrue(host.screen(), host.screen().contains("海风与咖啡\n墨笔生"));
		// OK leaves edit mode
		menu().getContentView().findViewById(R.id.imageView_popup_book_shelf_ok).performClick();
		assertFalse(menu().isShowing());
	}

	@Test
	public void aTapOpensTheReaderAndClearsTheNewChapterCount() {
		TestServer.start();
		TestServer.login("reader@test.com");
		follow(4, 1000);
		// Stores a count of 3 new chapters for book 4, which its row shows in notify_num.
		BookService.addBookNotify(4, 401, 3);
		// the shelf check has run before: it finds nothing new
		ConfigService.saveValue("config_shelf_check_time", System.currentTimeMillis());
		View shelf = shelf();
		assertEquals("3", ((TextView) book(shelf, "长街灯火").findViewById(R.id.notify_num)).getText().toString());

		book(shelf, "长街灯火").performClick();
		host.run(1000);
		assertTrue(host.current() instanceof ReadActivity);
		// The reader gets the book both as an id extra and as a serialized Book, and opening it
		// sets the stored count back to 0.
		assertEquals(4, host.current().getIntent().getIntExtra("bookId", 0));
		assertEquals(4, ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
		assertEquals(0, BookService.getBook(4).getNotifyNum());
	}

	@Test
	public void aBookTheServerTookDownIsNotOpened() {
		ReplacementServer server = TestServer.start();
		TestServer.login("reader@test.com");
		follow(6, 1000);
		// The server takes book 6 down after it was followed, so the local shelf still holds it
		// when the tab opens.
		server.takeDown(6);
		View shelf = shelf();
		// the shelf check has told the shelf
		host.run(2000);
		book(shelf, "海风与咖啡").performClick();
		host.run(300);
		assertEquals("该书已下架", ShadowToast.getTextOfLatestToast());
		// Tapping a taken-down book only shows a toast, and home stays on top.
		assertTrue(host.current() instanceof HomeActivity);
	}

	@Test
	public void editModeUnfollowsTheChosenBooksAndKeepsADraggedOrder() {
		TestServer.start();
		TestServer.login("reader@test.com");
		// the recommended books, all on the shelf: none is shown before them
		follow(1, 1000);
		follow(2, 2000);
		follow(4, 3000);
		View shelf = shelf();
		// Positions 3000, 2000 and 1000 give 4, 2, 1, and no header appears because every
		// recommended book is already on the shelf.
		assertEquals(Arrays.asList(4, 2, 1), shown(shelf));

		// a long press opens edit mode with the menu; a drag moves the first book to the end
		RecyclerView list = (RecyclerView) shelf.findViewById(R.id.recyler_shelf);
		book(shelf, "长街灯火").performLongClick();
		assertTrue(menu().isShowing());
		// Book 4 is dragged from the first row onto the last one, 青云剑歌, and the new order is
		// written back to storage as well as shown.
		drag(list, book(shelf, "长街灯火"), book(shelf, "青云剑歌"));
		assertEquals(Arrays.asList(2, 1, 4), shown(shelf));
		assertEquals(Arrays.asList(2, 1, 4), ids(BookService.listBookShelfOrderByPosition()));
		// Back leaves edit mode
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu().isShowing());

		// choose two and delete them (with their catalogues the shelf check has stored)
		assertNotNull(BookContentService.getBookContent(2));
		// The long press selects the pressed book and the click selects a second one, so the menu
		// counts 2.
		book(shelf, "万灵山海录").performLongClick();
		book(shelf, "青云剑歌").performClick();
		assertEquals("(2)", ((TextView) menu().getContentView()
				.findViewById(R.id.textView_popup_book_shelf_del_count)).getText().toString());
		menu().getContentView().findViewById(R.id.layout_popup_book_shelf_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要删除这2本图书吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1000);
		assertEquals(Arrays.asList(4), shown(shelf));
		assertEquals(Arrays.asList(4), ids(BookService.listBookShelf()));
		// Deleting removes the books from the adapter and the local shelf, drops book 2's stored
		// content, and unfollows them on the server, whose shelf list is then just [4].
		assertNull(BookContentService.getBookContent(2));
		JSONArray onServer = JsonUtil.getJSONArray(TestServer.send("/ios/shelf/check?md5=&time=0", null, false), "shelfList");
		assertEquals("[4]", onServer.toString());

		// the last one too: the empty shelf sends to the categories
		book(shelf, "长街灯火").performLongClick();
		// With no extra click, only the long-pressed book is selected, so delete removes book 4
		// alone.
		menu().getContentView().findViewById(R.id.layout_popup_book_shelf_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1000);
		// With nothing left, the empty view shows, and its link opens SortActivity.
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.empty_view).getVisibility());
		shelf.findViewById(R.id.text_empty_goto).performClick();
		host.run(300);
		assertTrue(host.current() instanceof SortActivity);
	}

	@Test
	public void aFailedUnfollowLeavesTheBookAndLaterPullsStillReload() {
		TestServer.start();
		TestServer.login("reader@test.com");
		// on this device only: the server knows no book 99, so its unfollow fails
		Book lost = new Book();
		lost.setBookId(99);
		lost.setBookName("失散之书");
		lost.setPositionInShelf(1000);
		BookService.addOrUpdateBook(lost);
		View shelf = shelf();
		host.run(1000);
		book(shelf, "失散之书").performLongClick();
		menu().getContentView().findViewById(R.id.layout_popup_book_shelf_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(1000);
		// The server rejects the unfollow, so the book stays on the local shelf.
		assertEquals(Arrays.asList(99), ids(BookService.listBookShelf()));

		// followed elsewhere: a pull still restarts the check, which brings the server's shelf
		TestServer.send("/book/follow/1", null, false);
		Views.pull((SwipeRefreshLayout) shelf.findViewById(R.id.layout_swipe));
		host.run(3000);
		// After the pull the local shelf holds book 1 alone; book 99 is gone as well.
		assertEquals(Arrays.asList(1), ids(BookService.listBookShelf()));
	}

	private static List<Integer> ids(List<Book> books) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Book book : books) {
			ids.add(book.getBookId());
		}
		return ids;
	}

	/** A finger held on one book until the drag starts, moved onto a book to its right and lifted. */
	private static void drag(RecyclerView list, View from, View to) {
		// t anchors every event time, so the gesture's timing does not depend on how long the test
		// itself takes.
		long t = SystemClock.uptimeMillis();
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		// a little past the middle of the other, so that it makes way
		float toX = to.getLeft() + to.getWidth() * 0.8f, toY = to.getTop() + to.getHeight() / 2f;
		// The down at the centre of from, followed by 800 ms of idle time, lets the long press
		// fire and start the drag before any move arrives.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// Twenty moves come 50 ms apart. Math.min(i, 10) / 10 covers the distance in the first ten
		// moves (i = 5 is halfway) and holds the finger on the target for the last ten. The float
		// difference is multiplied first, so the division by 10 is not truncated.
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 50, MotionEvent.ACTION_MOVE,
					x + (toX - x) * Math.min(i, 10) / 10, y + (toY - y) * Math.min(i, 10) / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The last move is at t + 1800; the up comes 100 ms later at the target, and 500 ms of
		// idle time lets the drop settle.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1900, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void aPullReloadsAndRestartsTheCheckButNotOfflineOrLoggedOut() {
		TestServer.start();
		TestServer.login("reader@test.com");
		follow(4, 1000);
		View shelf = shelf();
		host.run(1000);
		// followed elsewhere meanwhile: the restarted check brings it, and it leaves the recommended books
		TestServer.send("/book/follow/1", null, false);
		Views.pull((SwipeRefreshLayout) shelf.findViewById(R.id.layout_swipe));
		host.run(3000);
		// Book 1 has moved from the header to the shelf, so the order is recommended book 2, then
		// shelf books 1 and 4.
		assertEquals(Arrays.asList(2, 1, 4), shown(shelf));

		ReaderApplication.getInstance().logout();
		host.run(500);
		Views.pull((SwipeRefreshLayout) shelf.findViewById(R.id.layout_swipe));
		host.run(500);
		// While logged out, a pull only shows the login prompt toast.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, and the pull then shows the
		// connection-failure toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		Views.pull((SwipeRefreshLayout) shelf.findViewById(R.id.layout_swipe));
		host.run(500);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theShelfsBooksAreThePushTagsUntilLogout() {
		TestServer.start();
		TestServer.login("reader@test.com");
		// on the server shelf only: the check brings them to this device
		TestServer.send("/book/follow/4", null, false);
		TestServer.send("/book/follow/6", null, false);
		shelf();
		host.run(3000);
		// Every shelf book becomes a JPush tag of the form book_ plus its id, and logout empties
		// the tag set.
		assertEquals(new HashSet<String>(Arrays.asList("book_4", "book_6")), JPushInterface.getTags());
		ReaderApplication.getInstance().logout();
		host.run(500);
		assertTrue(JPushInterface.getTags().isEmpty());
	}
}
