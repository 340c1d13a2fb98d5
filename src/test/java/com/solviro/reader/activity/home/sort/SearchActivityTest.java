/*
 * Drives SearchActivity against the test server: the hot words grid, live results as the field
 * changes, the search history kept in SearchHistoryDao and shown as chips, and clearing that
 * history. Results follow text changes alone; only the IME search action writes a word to history.
 * Where results arrive asynchronously, each step polls with Wait.until.
 */
package com.solviro.reader.activity.home.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.TestServer;
import com.solviro.reader.Views;
import com.solviro.reader.Wait;
import com.solviro.reader.model.dao.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchShowsLiveResultsAndKeepsTheWordsSearched() {
		TestServer.start();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View hot = search.findViewById(R.id.gridView_hot);
		// The hot grid fills asynchronously, so the test waits for its six entries.
		Wait.until(() -> Views.all(hot, TextView.class).size() == 6);
		Views.text(hot, "第七颗卫星");
		EditText field = (EditText) search.findViewById(R.id.edit_text);
		View results = search.findViewById(R.id.list_view);
		View empty = search.findViewById(R.id.empty_view);

		// searching with nothing typed does nothing
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search action on an empty field adds no history and leaves the results hidden.
		assertTrue(SearchHistoryDao.listSearchHistory().isEmpty());
		assertEquals(View.INVISIBLE, results.getVisibility());

		field.setText("不存在");
		// A word with no match shows the empty view and its message without the search action
		// being pressed.
		Wait.until(() -> empty.getVisibility() == View.VISIBLE);
		Views.text(search.findViewById(R.id.root), "没有找到相关图书");

		field.setText("青云");
		Wait.until(() -> empty.getVisibility() != View.VISIBLE && Views.all(results, TextView.class).size() > 0);
		Views.text(results, "青云剑歌");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The newest word is first in the history list.
		assertEquals("青云", SearchHistoryDao.listSearchHistory().get(0).getSearchName());

		// the chip searches the word again
		field.setText("");
		// Clearing the field hides the results at once.
		assertEquals(View.INVISIBLE, results.getVisibility());
		Views.tap(search.findViewById(R.id.flowLayout_search_history), "青云");
		// Tapping a chip copies its word into the field, which starts the same live search.
		assertEquals("青云", field.getText().toString());
		Wait.until(() -> results.getVisibility() == View.VISIBLE && Views.all(results, TextView.class).size() > 0);
		Views.text(results, "青云剑歌");

		// "clear" empties the history
		field.setText("");
		search.findViewById(R.id.textView_search_history_clean).performClick();
		assertTrue(SearchHistoryDao.listSearchHistory().isEmpty());
		assertEquals(0, ((ViewGroup) search.findViewById(R.id.flowLayout_search_history)).getChildCount());
		// After clean, the chip layout has no children and the no-history text shows.
		assertEquals(View.VISIBLE, search.findViewById(R.id.textView_no_search_history).getVisibility());
	}
}
