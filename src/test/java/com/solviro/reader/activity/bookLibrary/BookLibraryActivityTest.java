/*
 * Drives BookLibraryActivity against the seeded server. Opened for free books, its first page
 * shows only the free ones. The list loads pages of 20 as the last row comes into view. Changing
 * the drawer's finished filter reloads from the first page. A short page removes the footer, and a
 * later full page restores it.
 */
package com.solviro.reader.activity.bookLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ReplacementServer;

/** The library: its filters and its pages. */
@RunWith(RobolectricTestRunner.class)
public class BookLibraryActivityTest {

	/** The names of the books the list holds, in order. */
	private static List<String> names(BookLibraryActivity library) {
		// The adapter is null until the first reply; only JSONObject items are book rows, anything
		// else is skipped.
		ListAdapter adapter = ((ListView) library.findViewById(R.id.list_view)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof JSONObject) {
				names.add(((JSONObject) adapter.getItem(i)).optString("name"));
			}
		}
		return names;
	}

	@Test
	public void openedForFreeBooksItsFirstPageHasOnlyThose() {
		TestServer.start();
		// The free extra is passed as the string "true".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookLibraryActivity.class).putExtra("free", "true");
		BookLibraryActivity library = Robolectric.buildActivity(BookLibraryActivity.class, intent).setup().get();
		Wait.until(() -> !names(library).isEmpty());
		// The seed holds exactly these two free books.
		assertEquals("[边关月, 星火炼心]", names(library).toString());
		assertTrue(((RadioButton) library.findViewById(R.id.rbtn_free_1)).isChecked());
	}

	@Test
	public void scrollingLoadsTheNextPageAndTheFiltersReloadTheFirst() {
		ReplacementServer server = TestServer.start();
		// 15 more books make 27 in all: a first page of 20, then 7 on the second.
		server.addBooks(15);
		// a finger on the screen (out of touch mode the list would keep its footer selected, in view)
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		BookLibraryActivity library = Robolectric.buildActivity(BookLibraryActivity.class).setup().get();
		Wait.until(() -> names(library).size() == 20);
		ListView list = (ListView) library.findViewById(R.id.list_view);
		// Selecting the last position, the footer, brings the list's end into view, which loads
		// the next page.
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> names(library).size() == 27);

		// in the drawer (its opening is animated, and view animations do not run here)
		library.findViewById(R.id.img_filter).performClick();
		// The radio buttons are clicked directly, without waiting for the drawer's animation.
		library.findViewById(R.id.rbtn_finish_1).performClick();
		library.findViewById(R.id.btn_ok).performClick();
		// Four finished books: one page shorter than 20, so the list stops offering more.
		Wait.until(() -> names(library).size() == 4);
		assertEquals("[青云剑歌, 长街灯火, 第七颗卫星, 大河之北]", names(library).toString());

		// back to all books: the footer that the short page took away shows the next page again
		library.findViewById(R.id.img_filter).performClick();
		library.findViewById(R.id.rbtn_finish_all).performClick();
		library.findViewById(R.id.btn_ok).performClick();
		Wait.until(() -> names(library).size() == 20);
		// The full first page of all books brings the footer back, so scrolling loads page two
		// again.
		assertEquals(1, list.getFooterViewsCount());
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> names(library).size() == 27);
	}
}
