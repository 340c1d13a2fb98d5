/*
 * Adds nothing to ItemTouchHelper: all drag and swipe behaviour comes from the callback handed to
 * the parent.
 */
package com.solviro.reader.util;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The shelf's drag helper.
 */
public class MyItemTouchHelperExtend extends ItemTouchHelper {

    public MyItemTouchHelperExtend(ItemTouchHelper.Callback callback) {
        super(callback);
    }
}
