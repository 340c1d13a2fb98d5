/*
 * Measures its pages itself when its height is not exact: after a normal pass, it measures each
 * current page with unlimited height, then measures again with the tallest page's height fixed.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager as tall as its tallest page when its height is not fixed (a plain ViewPager would take
 * no height inside a list or a scrolling page).
 */
public class FitListViewViewPager extends ViewPager {

    public FitListViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the first pass adds the pages
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A height the layout fixes exactly is kept as is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only the pages the pager currently holds are measured, so a taller page beyond
                // the offscreen limit does not count. Pages of 200 and 350 px give 350, and no
                // pages give 0.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }
}
