/*
 * Sets the chapter list layout and adds ChapterListFragment to its container only once; the null
 * check skips the add when the fragment manager has already restored the fragment after
 * recreation.
 */
package com.solviro.reader.activity.chapterlist;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;

/**
 * 章节目录界面: shows ChapterListFragment, which reads bookId, bookName, book and bookJsonStr from
 * this activity's intent.
 */
public class ChapterListActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_chapter_list);
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_chapter_list) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_chapter_list, new ChapterListFragment()).commit();
		}
	}
}
