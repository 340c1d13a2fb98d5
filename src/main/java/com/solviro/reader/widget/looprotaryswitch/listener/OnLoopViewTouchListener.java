/*
 * Callback that receives each raw touch event before the carousel handles it.
 */
package com.solviro.reader.widget.looprotaryswitch.listener;

import android.view.MotionEvent;

/**
 * Sees every touch event the carousel gets.
 */
public interface OnLoopViewTouchListener {
	void onTouch(MotionEvent event);
}
