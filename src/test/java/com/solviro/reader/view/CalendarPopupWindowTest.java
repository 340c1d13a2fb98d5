/*
 * Opens the calendar popup on a January date, steps back one month across the year end and picks a
 * day. It checks the title, the grid size, the date string handed to the listener, and that the
 * popup closes after the pick.
 */
package com.solviro.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import com.solviro.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarPopupWindowTest {

	@Test
	public void picksADayOfTheShownMonthAsYearMonthDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarPopupWindow popup = new CalendarPopupWindow(activity);
		final String[] picked = new String[1];
		popup.setOnCalendarSelectListener(new CalendarPopupWindow.OnCalendarSelectListener() {
			@Override
			public void onCalendarSelect(String date) {
				picked[0] = date;
			}
		});
		popup.show(activity.getWindow().getDecorView(), "2024-01-15");
		// back across the year: December 2023 starts on a Friday, five blanks before the 1st
		popup.getContentView().findViewById(R.id.calendar_prev).performClick();
		TextView title = (TextView) popup.getContentView().findViewById(R.id.calendar_title);
		assertEquals("2023年12月", title.getText().toString());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.calendar_grid);
		// Five leading blanks plus 31 days make 36 cells.
		assertEquals(5 + 31, grid.getAdapter().getCount());
		// Cell 5 holds the 1st, so cell 9 is the 5th, and the listener gets it zero-padded as
		// 2023-12-05.
		grid.performItemClick(null, 5 + 4, 9);
		assertEquals("2023-12-05", picked[0]);
		assertFalse(popup.isShowing());
	}
}
