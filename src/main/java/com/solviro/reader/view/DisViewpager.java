/*
 * Reports taps through a listener while passing every event on to normal pager handling. It
 * watches touches in dispatchTouchEvent, which sees them even when a page consumes them.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager that tells a tap (a touch that did not move) apart from a swipe.
 */
public class DisViewpager extends ViewPager {

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    private OnSingleTouchListener onSingleTouchListener;
    private final int touchSlop;
    /**
     * Where the current gesture started, in view coordinates.
     */
    private float downX, downY;

    public DisViewpager(Context context) {
        this(context, null);
    }

    public DisViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system touch slop, in pixels, is how far a touch may move and still count as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && onSingleTouchListener != null
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            // Both axes must stay strictly inside the slop from the down point. The listener runs
            // before the pager handles the up event.
            onSingleTouchListener.onSingleTouch();
        }
        // Every event is passed on, so swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }
}
