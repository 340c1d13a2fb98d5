/*
 * Adds nothing to DrawerLayout: both constructors only forward to the parent, so all drawer
 * behaviour comes from the support library class.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The reader's layout with the chapter list as a left drawer. The reader keeps the drawer locked
 * while closed, so swipes on the page turn pages.
 */
public class ChapterDrawerLayout extends DrawerLayout {

	public ChapterDrawerLayout(Context context) {
		super(context);
	}

	public ChapterDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
