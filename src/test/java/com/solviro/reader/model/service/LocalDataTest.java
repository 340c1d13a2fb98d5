/*
 * Exercises the local store: the shelf with its order, server updates that must keep the shelf
 * position, and deletes that take a book's bookmark, catalogue and chapters with it. It also
 * covers the reading and search histories, which list newest first and hold each entry once. Books
 * are built from JSON through BookService.getBook.
 */
package com.solviro.reader.model.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solviro.reader.model.dao.SearchHistoryDao;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	private static Book book(int id, String name, long position) throws Exception {
		// Fields follow the id, so book 2 gets lastChapterId 200 and updateTime 2000.
		Book book = BookService.getBook(new JSONObject().put("bookId", id).put("name", name).put("author", "作者")
				.put("lastChapterId", id * 100).put("updateTime", 1000L * id));
		book.setPositionInShelf(position);
		return book;
	}

	@Test
	public void shelfKeepsBooksAndDeletesThemWithTheirData() throws Exception {
		BookService.addOrUpdateBook(book(1, "一", 20));
		BookService.addOrUpdateBook(book(2, "二", 30));
		// Book 2 at position 30 comes before book 1 at 20, so the list is ordered by position,
		// highest first.
		assertEquals(2, BookService.listBookShelfOrderByPosition().get(0).getBookId());
		assertEquals("[1, 2]", BookService.getBookShelfIdsStr());

		// an update from the server keeps the shelf position
		BookService.updateBook(2, 205, "第五章", 5000L);
		Book stored = BookService.getBook(2);
		assertEquals(205, stored.getLastChapterId());
		assertEquals(30, stored.getPositionInShelf());

		BookmarkService.updateBookmark(2, 205, 17);
		BookContent content = new BookContent();
		content.setBookId(2);
		content.setContent(new JSONArray("[{\"volumeId\":1,\"title\":\"卷\",\"chapters\":[]}]").toString().getBytes());
		BookContentService.setBookContent(content);
		// Bookmark, catalogue and one chapter are stored so the delete below can be seen to remove
		// each of them along with the book.
		ChapterService.saveChapter(2, 205, "text", "", "");
		assertTrue(ChapterService.hasChapter(2, 205));

		BookService.delBook(2);
		assertNull(BookService.getBook(2));
		assertNull(BookmarkService.getBookmark(2));
		assertNull(BookContentService.getBookContent(2));
		assertFalse(ChapterService.hasChapter(2, 205));
		assertEquals(1, BookService.listBookShelf().size());
	}

	@Test
	public void historiesListNewestFirstAndClear() throws Exception {
		BookHistoryService.addOrUpdateHistory(book(1, "一", 0));
		// The short sleeps keep the timestamps apart, so the newest-first order follows the calls
		// and not a tie.
		Thread.sleep(5);
		BookHistoryService.addOrUpdateHistory(book(2, "二", 0));
		Thread.sleep(5);
		BookHistoryService.addOrUpdateHistory(book(1, "一", 0));
		List<Book> history = BookHistoryService.listBookHistory();
		// Adding book 1 again moves it to the front instead of adding a second entry.
		assertEquals(2, history.size());
		assertEquals(1, history.get(0).getBookId());
		BookHistoryService.delHistoryAll();
		assertTrue(BookHistoryService.listBookHistory().isEmpty());

		SearchHistoryService.addOrUpdateSearchHistory("剑");
		Thread.sleep(5);
		SearchHistoryService.addOrUpdateSearchHistory("龙");
		Thread.sleep(5);
		SearchHistoryService.addOrUpdateSearchHistory("剑");
		// The same rule holds for search words: 剑 searched again is first and listed once.
		assertEquals("剑", SearchHistoryDao.listSearchHistory().get(0).getSearchName());
		assertEquals(2, SearchHistoryDao.listSearchHistory().size());
		SearchHistoryService.delSearchHistoryAll();
		assertTrue(SearchHistoryDao.listSearchHistory().isEmpty());
	}
}
