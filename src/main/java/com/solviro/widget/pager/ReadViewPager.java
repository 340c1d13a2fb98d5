/*
 * Holds two page views that alternate. getUnUseView is always the one that is not current. swap
 * flips which one is current; ReadView draws and shows them. The index of the current page is read
 * from that view's tag.
 */
package com.solviro.widget.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solviro.reader.R;

/**
 * The two page views of the reader, stacked: the current one shows, the other is drawn with the
 * page that comes next and then takes its place. Each view's tag holds the index of the page it
 * shows.
 */
public class ReadViewPager extends FrameLayout {
	private View childView_0, childView_1;
	private View currentView;

	public ReadViewPager(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		childView_0 = inflater.inflate(R.layout.read_page_view, this, false);
		childView_1 = inflater.inflate(R.layout.read_page_view, this, false);
		// childView_1 is added first, so childView_0 starts on top and visible while the other
		// starts hidden.
		addView(childView_1);
		addView(childView_0);
		childView_1.setVisibility(INVISIBLE);
		currentView = childView_0;
	}

	public View getChildView_0() {
		return childView_0;
	}

	public View getChildView_1() {
		return childView_1;
	}

	public View getCurrentView() {
		return currentView;
	}

	public View getUnUseView() {
		return currentView == childView_0 ? childView_1 : childView_0;
	}

	/** The other view becomes the current one. */
	void swap() {
		// Flips the reference only; visibility and z-order are left to the caller.
		currentView = getUnUseView();
	}

	public int getCurrentIndex() {
		Object tag = currentView.getTag();
		// A missing or non-Integer tag reads as page 0.
		return tag instanceof Integer ? (Integer) tag : 0;
	}
}
