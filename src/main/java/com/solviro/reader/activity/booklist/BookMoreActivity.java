/*
 * Hosts a BookMoreFragment in its book_list container under a toolbar titled from the intent's
 * "title" extra, or the book_list string when that extra is empty. The fragment is created only
 * when the fragment manager does not already hold one, and back key presses go to the fragment
 * first.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

/**
 * 书籍列表,就看点击的来自哪个页面,根据路由的相对地址动态加载
 * 
 *
 */
public class BookMoreActivity extends BaseFragmentActivity {

	private BookMoreFragment listFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
        setContentView(R.layout.activity_book_more_list);

        View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);

        //设置个实际的标题
        String title = getIntent().getStringExtra("title");
        // The window title falls back to the book_list string when the extra is null or empty, per
        // StringUtil.strIsNull.
        if (StringUtil.strIsNull(title)) {
            setTitle(R.string.book_list);
        } else {
            setTitle(title);
        }
        setToolBarHeight(rootView, toolBar, title);
		listFrame = (BookMoreFragment) getSupportFragmentManager().findFragmentById(R.id.book_list);
		if (listFrame == null) {
			listFrame = new BookMoreFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.book_list, listFrame).commit();
		}
	}
		
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment's onBack returning true consumes the key; otherwise default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listFrame != null) {
                if (listFrame.onBack()) {
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

}
