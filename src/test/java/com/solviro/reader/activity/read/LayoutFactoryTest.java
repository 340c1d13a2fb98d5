/*
 * Checks that LayoutFactory turns shelf JSON into rows of a ListView, choosing each shelf's layout
 * from the given array by position, and that a tap on a book row reports that book's id through
 * IOpenBookHolder.
 */
package com.solviro.reader.activity.read;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutFactoryTest {

	@Test
	public void onlyShelvesOfLayoutFourBecomeBookRowsAndATapOpensTheBook() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> opened = new ArrayList<Integer>();
		// The holder only records the ids the factory asks to open, so the click below can be
		// checked.
		LayoutFactory factory = new LayoutFactory(activity, new LayoutFactory.IOpenBookHolder() {
			@Override
			public void openBook(int bookId) {
				opened.add(bookId);
			}
		});
		// org.json accepts the unquoted keys and single quotes; shelf 0 gets layout 4, shelf 1
		// layout 1, and shelf 2 has no entry in the array.
		JSONArray shelves = new JSONArray("[{shelfName:'猜你喜欢',items:[{bookId:7,bookName:'甲'},{bookId:8,bookName:'乙'}]},"
				+ "{shelfName:'轮播',items:[{bookId:9,bookName:'丙'}]},{shelfName:'其他',items:[{bookId:10,bookName:'丁'}]}]");
		ListView listView = new ListView(activity);
		factory.createPage(shelves, new int[] { 4, 1 }, listView, true);

		// Two rows, one per book of the first shelf: the layout-1 shelf and the shelf without an
		// entry add none.
		assertEquals(2, listView.getAdapter().getCount());
		FrameLayout parent = new FrameLayout(activity);
		View first = listView.getAdapter().getView(0, null, parent);
		View second = listView.getAdapter().getView(1, null, parent);
		assertEquals("猜你喜欢", ((TextView) first.findViewById(R.id.end_rec_shelf_name)).getText().toString());
		// Only a shelf's first row shows the shelf name, and the second row's book view opens book
		// 8, the shelf's second item.
		assertEquals(View.GONE, second.findViewById(R.id.end_rec_shelf_name).getVisibility());
		second.findViewById(R.id.end_rec_book).performClick();
		assertEquals(8, (int) opened.get(0));
	}
}
