/*
 * Callback with the index and view of the child hit by a tap.
 */
package com.solviro.reader.widget.looprotaryswitch.listener;

import android.view.View;

/**
 * Told which item of the carousel was tapped.
 */
public interface OnLoopItemClickListener {
	void onItemClick(int position, View view);
}
