/*
 * Adds nothing to RecyclerView but the inflation constructor; its layout manager and padding come
 * from the code around it.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The book grid of home shelf layout 5; the shelf sets its grid manager and padding.
 */
public class AutofitRecyclerView extends RecyclerView {

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
