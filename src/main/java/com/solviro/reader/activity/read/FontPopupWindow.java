/*
 * Wraps the reading-settings view in a popup that spans the screen width and is as tall as its
 * content. Callers show the window and reach the panel's controls through getReadFontView.
 */
package com.solviro.reader.activity.read;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solviro.reader.R;
import com.solviro.reader.widget.ReadFontView;

/**
 * The reading-settings panel (brightness, font size, theme, spacing, screen time-out, page effect)
 * shown at the bottom of the reader.
 */
public class FontPopupWindow extends PopupWindow {
	private ReadFontView readFontView;

	public FontPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.read_pop_font_view, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The layout is inflated with no parent, so its root must itself be a ReadFontView or this
		// cast fails.
		readFontView = (ReadFontView) getContentView();
	}

	public ReadFontView getReadFontView() {
		return readFontView;
	}
}
