/*
 * Shows a month grid in a focusable popup. show parses the date to mark and sets month to the
 * first of that month. fill rebuilds the day list and marks the day, the arrows step month and
 * refill, and a tap on a day builds the date from month and the cell position. month and offset
 * are shared by fill and onItemClick, so a tap always reads the month fill last drew.
 */
package com.solviro.reader.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar shown at the bottom of the screen. Tapping a day closes it and hands the date
 * to the listener as "yyyy-MM-dd"; the arrows page through the months. Any day can be picked: the
 * callers judge whether it fits their range.
 */
public class CalendarPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnCalendarSelectListener {
		void onCalendarSelect(String date);
	}

	/**
	 * Always the first of the shown month at midnight, after clear and set, so adding months to it
	 * never overflows the day.
	 */
	private final Calendar month = Calendar.getInstance();
	/**
	 * The marked date is kept apart from month, so the mark shows again when paging back to its
	 * month.
	 */
	private int currentYear, currentMonth, currentDay;
	private final TextView titleView;
	private final GridView gridView;
	private final List<String> days = new ArrayList<>();
	private final ArrayAdapter<String> adapter;
	/**
	 * The number of blank cells before day 1; fill sets it and onItemClick uses it to turn a cell
	 * into a day.
	 */
	private int offset;
	private OnCalendarSelectListener listener;

	public CalendarPopupWindow(Activity activity) {
		// The true makes the popup focusable. With a background and outside touches on, a tap
		// outside dismisses it.
		super(View.inflate(activity, R.layout.popupwindow_calendar, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		View view = getContentView();
		titleView = (TextView) view.findViewById(R.id.calendar_title);
		view.findViewById(R.id.calendar_prev).setOnClickListener(this);
		view.findViewById(R.id.calendar_next).setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.calendar_grid);
		adapter = new ArrayAdapter<>(activity, R.layout.popupwindow_calendar_day, days);
		gridView.setAdapter(adapter);
		// Single choice lets the grid keep the marked day checked.
		gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		gridView.setOnItemClickListener(this);
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens on the month of currentDate ("yyyy-MM-dd", today if it does not parse) with that day
	 * marked.
	 */
	public void show(View parent, String currentDate) {
		Calendar current = Calendar.getInstance();
		try {
			// A null or malformed date throws a RuntimeException (null pointer, bad number or too
			// few parts) and falls back to today. Calendar is lenient, so an out-of-range value
			// such as month 13 rolls into the next year.
			String[] arr = currentDate.trim().split("-");
			current.set(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]) - 1, Integer.parseInt(arr[2]));
		} catch (RuntimeException e) {
			current = Calendar.getInstance();
		}
		currentYear = current.get(Calendar.YEAR);
		currentMonth = current.get(Calendar.MONTH);
		currentDay = current.get(Calendar.DAY_OF_MONTH);
		// clear drops the time of day, so month holds midnight on the first.
		month.clear();
		month.set(currentYear, currentMonth, 1);
		fill();
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void fill() {
		titleView.setText(String.format(Locale.US, "%d年%02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
		// Columns start on Sunday: the 1st goes under its weekday, blank cells before it.
		offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		days.clear();
		// A month starting on a Wednesday gives offset 4 - 1 = 3, so three blank cells come first.
		for (int i = 0; i < offset; i++) {
			days.add("");
		}
		// Follows the shown month and year: 28 or 29 for February, 30 or 31 otherwise.
		int max = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= max; d++) {
			days.add(String.valueOf(d));
		}
		adapter.notifyDataSetChanged();
		// Clearing first removes a mark left at the same cell by another month.
		gridView.clearChoices();
		if (month.get(Calendar.YEAR) == currentYear && month.get(Calendar.MONTH) == currentMonth) {
			// The cell is offset plus day minus one: offset 3 and the 15th give cell 17.
			gridView.setItemChecked(offset + currentDay - 1, true);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two arrows use this listener, so any id but prev moves forward.
		month.add(Calendar.MONTH, v.getId() == R.id.calendar_prev ? -1 : 1);
		fill();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Blank cells before day 1 do nothing and keep the popup open.
		if (position < offset) {
			return;
		}
		// The popup closes before the listener is told.
		dismiss();
		if (listener != null) {
			// The day is position - offset + 1: with offset 3, cell 3 is the 1st.
			listener.onCalendarSelect(String.format(Locale.US, "%04d-%02d-%02d", month.get(Calendar.YEAR),
					month.get(Calendar.MONTH) + 1, position - offset + 1));
		}
	}
}
