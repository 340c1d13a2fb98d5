/*
 * Callback with the index and view of the child in front after a turn ends.
 */
package com.solviro.reader.widget.looprotaryswitch.listener;

import android.view.View;

/**
 * Told which item came to the front when the carousel stops turning.
 */
public interface OnItemSelectedListener {
	void selected(int position, View view);
}
