/*
 * Hosts BookConsumeFragment under a toolbar titled with the intent's "bookName", or "消费详情" when
 * that is empty. The fragment reads its book id and dates from this activity's intent and finds
 * the search button and date fields in this activity's layout, so activity_book_consume_list must
 * contain those views.
 */
package com.solviro.reader.activity.setting.detail;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

/**
 * 书籍消费
 *
 */
public class BookConsumeActivity extends BaseFragmentActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_book_consume_list);

		String title = getIntent().getStringExtra("bookName");
		if (StringUtil.strIsNull(title))
			title = "消费详情";

		View rootView = findViewById(R.id.root);
		View toolBar = findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar, title);
		// After a recreation the fragment manager restores the fragment, so it is added only once.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_book_consume, new BookConsumeFragment()).commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
	}

}
