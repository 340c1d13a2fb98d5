/*
 * Only forwards the XML constructor to the library view, so this class can be inflated from
 * layouts but has no code-only constructor.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's expandable text (children expandable_text and expand_collapse in the layout).
 */
public class ExpandableTextView extends com.ms.square.android.expandabletextview.ExpandableTextView {

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
