/*
 * While scroll is true, asks its parents on every touch event not to intercept; while false, lets
 * them intercept again.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A web view that, while scroll is set, keeps its drags from the views around it.
 */
public class ScrollWebView extends WebView {

    private boolean scroll;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Set on every event because parents clear the disallow flag at the end of each
            // gesture; the request goes up through all ancestors.
            getParent().requestDisallowInterceptTouchEvent(scroll);
        }
        return super.onTouchEvent(event);
    }
}
