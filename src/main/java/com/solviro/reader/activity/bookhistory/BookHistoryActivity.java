/*
 * Hosts the reading-history screen by placing a BookHistoryFragment in its fragment_history
 * container. On recreation the fragment manager already holds that fragment, so the null check
 * adds it only the first time.
 */
package com.solviro.reader.activity.bookhistory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 历史阅读界面
 * 
 *
 */
public class BookHistoryActivity extends BaseFragmentActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStatusBar(true);

		setContentView(R.layout.activity_book_history);

		findViewById(R.id.root);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_history);
		if (fragment == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_history, new BookHistoryFragment()).commit();
		}

		setupGoback();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}

}
