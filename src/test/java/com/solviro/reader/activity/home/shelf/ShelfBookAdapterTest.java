/*
 * Exercises ShelfBookAdapter and SimpleItemTouchHelperCallback together: a header of recommended
 * books ahead of the stored shelf books, edit-mode selection, and drag reordering. Shelf books are
 * saved through BookService so that a move can be read back from storage. The RecyclerView must be
 * attached and laid out before the callback is asked about its view holders.
 */
package com.solviro.reader.activity.home.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class ShelfBookAdapterTest {

	/**
	 * Builds an unsaved Book named 书 plus its id, at the given shelf position.
	 */
	private static Book book(int id, long position) {
		Book book = new Book();
		book.setBookId(id);
		book.setBookName("书" + id);
		book.setPositionInShelf(position);
		return book;
	}

	@Test
	public void recommendedBooksComeFirstAndStayPutWhileShelfBooksMoveAndKeepTheirOrder() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShelfBookAdapter adapter = new ShelfBookAdapter(activity);
		// With positions 300, 200 and 100, listBookShelfOrderByPosition returns books 1, 2, 3, and
		// the move at the end relies on that order.
		List<Book> shelf = Arrays.asList(book(1, 300), book(2, 200), book(3, 100));
		for (Book book : shelf) {
			BookService.addOrUpdateBook(book);
		}
		adapter.addAllBook(BookService.listBookShelfOrderByPosition());
		adapter.resetHeaderBook(Arrays.asList(book(9, 0)));
		// One header book plus three shelf books gives 4 items, with the header at adapter
		// position 0.
		assertEquals(4, adapter.getItemCount());
		assertEquals(9, adapter.getItem(0).getBookId());
		assertEquals(1, adapter.getPositionInList(1));

		// edit mode: only shelf books count as selected, and leaving it clears the checks
		adapter.setIsEditMode(true);
		adapter.getItem(0).setChecked(true);
		adapter.getItem(2).setChecked(true);
		// Checking both the header at position 0 and book 2 at position 2 yields only book 2.
		assertEquals(Arrays.asList(2), adapter.getSelectedBookIds());
		adapter.setIsEditMode(false);
		assertTrue(adapter.getSelectedBookIds().isEmpty());

		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new GridLayoutManager(activity, 3));
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Idling the main looper lets the list lay out, so the view holders looked up below exist.
		shadowOf(Looper.getMainLooper()).idle();
		SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter, activity);
		RecyclerView.ViewHolder header = list.findViewHolderForAdapterPosition(0);
		RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
		RecyclerView.ViewHolder last = list.findViewHolderForAdapterPosition(3);
		// Zero movement flags keep the header from being dragged, and a shelf book can't be
		// dropped onto it either.
		assertEquals(0, callback.getMovementFlags(list, header));
		assertTrue(callback.getMovementFlags(list, first) != 0);
		assertFalse(callback.onMove(list, first, header));

		// the first shelf book dropped on the last place: the shelf reads back in that order
		assertTrue(callback.onMove(list, first, last));
		// Moving adapter position 1 to 3 shifts books 2 and 3 up one place each, so the order goes
		// from 9,1,2,3 to 9,2,3,1.
		assertEquals(1, adapter.getItem(3).getBookId());
		List<Book> stored = BookService.listBookShelfOrderByPosition();
		assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(stored.get(0).getBookId(), stored.get(1).getBookId(),
				stored.get(2).getBookId()));
	}
}
