/*
 * Opens SortActivity on the test server and follows one category through its book list to a book's
 * detail. In host.screen each category's name and its count read as two lines. A cover counts as
 * loaded when its drawable is a bitmap that was not created from default_cover.
 */
package com.solviro.reader.activity.home.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.solviro.reader.Host;
import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Views;
import com.solviro.reader.Wait;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.model.domain.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The categories screen. */
@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

	@Test
	public void categoriesShowTheirCountAndCoversAndOpenTheirBooks() {
		TestServer.start();
		Host host = new Host();
		SortActivity sort = (SortActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), SortActivity.class));
		host.run(1000);
		String screen = host.screen();
		assertTrue(screen, screen.contains("玄幻\n共3册") && screen.contains("科幻\n共3册"));
		// the first row's covers are loaded from the server (not the placeholder)
		ImageView cover = (ImageView) sort.findViewById(R.id.imageView_sort_cover_1);
		// The cover loads asynchronously, so the test polls until the first row's ImageView holds
		// a bitmap not made from the placeholder resource.
		Wait.until(() -> cover.getDrawable() instanceof BitmapDrawable
				&& shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.default_cover);

		Views.tap(sort.findViewById(R.id.list_view_sort), "都市");
		host.run(1000);
		assertTrue(host.current() instanceof BookListActivity);
		// The category row passes its list URL as the bookListUrl extra; 都市 maps to /sort/2.
		assertEquals("/sort/2", host.current().getIntent().getStringExtra("bookListUrl"));
		screen = host.screen();
		assertTrue(screen, screen.contains("都市") && screen.contains("长街灯火") && screen.contains("作者：墨笔生"));

		Views.tap(host.current().findViewById(R.id.list_view), "午夜便利店");
		host.run(1000);
		assertTrue(host.current() instanceof BookDetailActivity);
		// The detail screen gets the chosen Book as a serialized extra and uses its name as its
		// title.
		assertEquals(5, ((Book) host.current().getIntent().getSerializableExtra("book")).getBookId());
		assertEquals("午夜便利店", host.current().getTitle());
	}
}
