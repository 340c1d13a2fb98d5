/*
 * Registers itself with the pager as a page-change listener and keeps the current page and scroll
 * offset from those callbacks; onDraw places the bar from them. Each callback is also passed on to
 * the listener given to setOnPageChangeListener. setViewPager must be called before
 * setCurrentItem.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the current page of a ViewPager, one page's share of the width, that follows the
 * pager as it scrolls. With fading on, the line shows only while the pager moves.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean fades = true;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private float positionOffset;
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	public UnderlinePageIndicator(Context context) {
		super(context);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFades(boolean fades) {
		this.fades = fades;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Without a pager, an adapter or any pages there is nothing to size the bar by; this also
		// avoids dividing by a page count of zero.
		if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
			return;
		}
		if (fades && scrollState == ViewPager.SCROLL_STATE_IDLE) {
			return;
		}
		// Example: 300 px between the paddings and 3 pages gives a 100 px bar; on page 1 scrolled
		// halfway to page 2, the bar's left edge is at 150.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) viewPager.getAdapter().getCount();
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Requires setViewPager first, because viewPager is used directly.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		this.positionOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// During a scroll, onPageScrolled already moves the bar smoothly, so a selection is
		// applied directly only when the pager is idle.
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Each state change redraws, so with fading the bar appears once the pager leaves idle and
		// disappears when it returns to idle.
		scrollState = state;
		invalidate();
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
