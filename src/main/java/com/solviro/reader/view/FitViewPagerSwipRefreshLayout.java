/*
 * Decides for each gesture whether a drag is sideways; while it is, the layout never intercepts,
 * leaving the events to the child view.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Pull-to-refresh that leaves sideways drags to the pagers inside it: once a drag goes more
 * sideways than down, it is not taken for a pull.
 */
public class FitViewPagerSwipRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX, startY;
    /**
     * Once set, stays set for the rest of the gesture; only a new down clears it.
     */
    private boolean sideways;

    public FitViewPagerSwipRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // With a slop of 8, a move of 20 sideways and 5 down counts as sideways. A move of
                // 6 sideways is still undecided and goes to the usual refresh check. Once
                // sideways, later moves skip the test even if they turn downward.
                if (sideways || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
                    sideways = true;
                    // super is skipped entirely, so the refresh layout does not track these moves.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
