/*
 * Opens the two book list screens with the extras a shelf's more link would pass, taps a book by
 * its title, and checks that the detail screen receives that book. open must run before
 * assertOpened, which waits for the tap to take effect.
 */
package com.solviro.reader.activity.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Views;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.model.domain.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The book list pages a shelf's "more" opens. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
	private final Host host = new Host();

	/** Opens the page with the extras BaseHomeListFragment.onMoreViewClick gives it, then the book. */
	private View open(Class<?> page, String url, String title, String book) {
		host.start(new Intent(RuntimeEnvironment.getApplication(), page).putExtra("bookListUrl", url)
				.putExtra("title", title).putExtra("showTop", true));
		host.run(1000);
		assertTrue(host.screen(), host.screen().contains(title));
		View list = host.current().findViewById(R.id.list_view);
		// The list view is returned so a caller can look into its rows after the tap.
		Views.tap(list, book);
		return list;
	}

	private void assertOpened(int bookId) {
		host.run(1000);
		assertTrue(host.screen(), host.current() instanceof BookDetailActivity);
		assertEquals(bookId, ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
	}

	@Test
	public void aListWithHeadingsOpensItsBooks() {
		TestServer.start();
		// the "热门连载" shelf's list: the most followed books under their category
		View list = open(BookListActivity.class, "/all?order=1&group=1", "热门连载", "万灵山海录");
		String shown = host.screenOf(host.current());
		// The category heading 玄幻 sits right above 青云剑歌 on screen, and 青云剑歌 comes before 万灵山海录.
		assertTrue(shown, shown.contains("玄幻\n青云剑歌") && shown.indexOf("青云剑歌") < shown.indexOf("万灵山海录"));
		// The heading text lives in the header text view, so it is a section heading and not a
		// book row.
		assertTrue(Views.text(list, "玄幻").getId() == R.id.list_item_schedule_header_textview);
		assertOpened(2);
	}

	@Test
	public void aShelfsOwnListOpensItsBooks() {
		TestServer.start();
		open(BookMoreActivity.class, "/recommend/shelfs?shelfs=pick", "编辑推荐", "长街灯火");
		assertOpened(4);
	}
}
