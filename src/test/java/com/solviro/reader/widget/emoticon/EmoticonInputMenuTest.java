/*
 * Builds the emoticon input menu with one group of emoticons and a listener that records what is
 * sent. One test checks that send does nothing below the minimum length and that a picked emoticon
 * goes out as its code text. The other checks that back first closes the emoticon panel and only
 * then lets the press through.
 */
package com.solviro.reader.widget.emoticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.GridView;

import com.solviro.reader.R;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmoticonInputMenuTest {
	/**
	 * JUnit makes a new instance per test, so each test gets its own activity and its own sent
	 * list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> sent = new ArrayList<String>();

	private EmoticonInputMenu menu(int minInput) {
		EmoticonInputMenu menu = new EmoticonInputMenu(activity);
		activity.setContentView(menu);
		menu.setMinInputLimit(minInput);
		menu.setOnInputMenuListener(new EmoticonInputMenu.OnInputMenuListener() {
			@Override
			public void clickSendButton(String content) {
				sent.add(content);
			}
		});
		menu.init(activity, Collections.singletonList(new EmoticonGroup(R.drawable.smile, EnumEmoticon.getEmotionGroup_0())));
		return menu;
	}

	@Test
	public void sendWaitsForTheMinimumAndPickedEmoticonsGoAsCodes() {
		EmoticonInputMenu menu = menu(2);
		menu.setText("好");
		menu.findViewById(R.id.emoticon_send).performClick();
		// One character is below the minimum of 2, so nothing is sent.
		assertTrue(sent.isEmpty());

		// The cursor at the end puts the emoticon after 好.
		Selection.setSelection((Spannable) menu.getEditTextCharSeq(), 1);
		menu.findViewById(R.id.emoticon_toggle).performClick();
		GridView grid = (GridView) menu.findViewById(R.id.emoticon_grid);
		// The first cell of group 0 is SMILE, and it goes into the text as its code.
		grid.performItemClick(null, 0, 0);
		menu.findViewById(R.id.emoticon_send).performClick();
		assertEquals(Collections.singletonList("好" + EnumEmoticon.SMILE.getCode()), sent);
	}

	@Test
	public void backFirstClosesTheEmoticonPanel() {
		EmoticonInputMenu menu = menu(0);
		assertFalse(menu.interceptBackPress());
		menu.findViewById(R.id.emoticon_toggle).performClick();
		assertEquals(View.VISIBLE, menu.getEmoticonMenu().getVisibility());
		assertTrue(menu.interceptBackPress());
		assertEquals(View.GONE, menu.getEmoticonMenu().getVisibility());
		assertFalse(menu.interceptBackPress());
	}
}
