package com.solviro.reader.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

/**
 * The reader's chapter drawer. While the drawer is closed, touches go straight to the page, so
 * swipes and taps turn pages instead of being watched by the drawer.
 */
public class ChapterDrawerLayout extends DrawerLayout {

	public ChapterDrawerLayout(Context context) {
		super(context);
	}

	public ChapterDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDrawerOpen(Gravity.LEFT) && super.onInterceptTouchEvent(ev);
	}
}
