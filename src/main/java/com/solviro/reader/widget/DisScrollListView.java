/*
 * Replaces the height limit the parent offers with a nearly unbounded AT_MOST limit, so ListView
 * measures every row and reports their summed height as its own.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that does not scroll itself: it takes the height of all its rows, so it can sit inside
 * a scrolling page (a plain ListView there shows only its first row).
 */
public class DisScrollListView extends ListView {

    public DisScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two so it fits below the two mode bits of the measure spec.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
