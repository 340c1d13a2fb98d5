/*
 * Checks how BookArrayAdapterNew builds rows for three books under LAYOUT_2, and that LAYOUT_0
 * with a null list has one row kind and no rows. Each getView call passes a null convertView and a
 * bare FrameLayout parent, so every row is inflated fresh.
 */
package com.solviro.reader.activity.home.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookArrayAdapterNewTest {

	@Test
	public void layoutTwoShowsTheFirstBookWithItsCoverAndTheOthersByName() throws Exception {
		List<Book> books = new ArrayList<Book>();
		for (int i = 1; i <= 3; i++) {
			books.add(new Book(new JSONObject().put("bookId", i).put("bookName", "书" + i)));
		}
		BookArrayAdapterNew adapter = new BookArrayAdapterNew(ReaderApplication.getContext(), 0, books,
				BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_2);
		FrameLayout parent = new FrameLayout(ReaderApplication.getContext());

		assertEquals(2, adapter.getViewTypeCount());
		// Position 0 is the only row of view type 0 and the only one that carries a cover image.
		View first = adapter.getView(0, null, parent);
		assertNotNull(first.findViewById(R.id.book_img));
		assertEquals(0, adapter.getItemViewType(0));
		for (int i = 1; i <= 2; i++) {
			View row = adapter.getView(i, null, parent);
			assertNull(row.findViewById(R.id.book_img));
			// Row i shows the book at index i, whose name was built with i + 1, so position 1
			// reads 书2 and position 2 reads 书3.
			assertEquals("书" + (i + 1), ((TextView) row.findViewById(R.id.book_name)).getText().toString());
			assertEquals(1, adapter.getItemViewType(i));
		}

		// the other layouts have one kind of row; a shelf without books shows none
		BookArrayAdapterNew grid = new BookArrayAdapterNew(ReaderApplication.getContext(), 0, null,
				BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_0);
		assertEquals(1, grid.getViewTypeCount());
		// The null list counts as empty: no rows and no exception.
		assertEquals(0, grid.getCount());
	}
}
