/*
 * Shows the book detail screen by putting a single BookDetailFragment straight into the window's
 * content view, and passes the back key to that fragment before the activity handles it.
 */
package com.solviro.reader.activity.bookdetail;

import android.os.Bundle;
import android.view.KeyEvent;

import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * The book detail screen: it hosts BookDetailFragment, which reads the book from this activity's
 * "book" extra.
 */
public class BookDetailActivity extends BaseFragmentActivity {
	private BookDetailFragment detailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		// Looking the fragment up before creating one keeps a recreated activity (after a
		// rotation, say) from stacking a second fragment over the one the fragment manager
		// restored.
		detailFragment = (BookDetailFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (detailFragment == null) {
			detailFragment = new BookDetailFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first cancels a book still opening from the fragment's list
		if (keyCode == KeyEvent.KEYCODE_BACK && detailFragment.onBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
