/*
 * Inflates the library layout and checks the app's own RadioGroup, whose buttons sit in separate
 * rows yet stay mutually exclusive, whether picked by click or by check. It also checks that each
 * sort button label other than 全部 names a known EnumBookSortType. Finally it checks that the ids
 * the group hands out lead back to the clicked button.
 */
package com.solviro.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumBookSortType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioGroupTest {

	/**
	 * Last id that either group's listener reported.
	 */
	private int checked;

	@Test
	public void buttonsInRowsAreOneGroup() {
		View library = LayoutInflater.from(ReaderApplication.getContext()).inflate(R.layout.activity_book_library, null);
		RadioGroup words = (RadioGroup) library.findViewById(R.id.radioGroup_words);
		words.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				checked = checkedId;
			}
		});
		RadioButton all = (RadioButton) library.findViewById(R.id.rbtn_words_all);
		RadioButton second = (RadioButton) library.findViewById(R.id.rbtn_words_2);
		RadioButton fourth = (RadioButton) library.findViewById(R.id.rbtn_words_4);
		assertTrue(all.isChecked());

		// the buttons sit in different rows of the group
		second.performClick();
		assertEquals(R.id.rbtn_words_2, checked);
		// Clicking a button in another row unchecks the first one, as a single group would.
		assertFalse(all.isChecked());
		// A programmatic check also reaches the listener and clears the earlier choice.
		words.check(R.id.rbtn_words_4);
		assertEquals(R.id.rbtn_words_4, checked);
		assertTrue(fourth.isChecked());
		assertFalse(second.isChecked());

		// the sort buttons have no ids in the layout: the group gives them one, and the checked id
		// finds the button (its label names the category)
		RadioGroup sort = (RadioGroup) library.findViewById(R.id.radioGroup_sort);
		sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				checked = checkedId;
			}
		});
		RadioButton dushi = null;
		// getTouchables gives the group's touchable descendants, and every one of them is cast to
		// RadioButton.
		for (View view : sort.getTouchables()) {
			String label = ((RadioButton) view).getText().toString();
			// every label but "all" names a category the library asks the server for
			assertTrue(label, "全部".equals(label) || EnumBookSortType.getEnumByName(label) != null);
			if ("都市".equals(label)) {
				dushi = (RadioButton) view;
			}
		}
		dushi.performClick();
		// The handed-out id, looked up from the layout root, finds the clicked 都市 button.
		assertEquals("都市", ((RadioButton) library.findViewById(checked)).getText().toString());
	}
}
