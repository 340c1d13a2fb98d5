/*
 * Shows a book list screen whose content fragment depends on the launching intent. The title comes
 * from the "title" extra, falling back to the book_list string, and a "showTop" flag picks between
 * a ranking list and a sort list. A back key press is offered to the fragment first, so it can
 * handle back itself before the activity does.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryFragment;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.util.StringUtil;

/**
 * 书籍列表就看点击的来自哪个页面,根据路由的相对地址动态加载
 * 
 *
 */
public class BookListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private BaseNetListFragment listFrame;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar(true);
		setContentView(R.layout.activity_book_list);

		View rootView = findViewById(R.id.root);
        View toolBar = findViewById(R.id.toolbar);
		//设置个实际的标题
        String title = getIntent().getStringExtra("title");
        if (StringUtil.strIsNull(title)) {
            title = getString(R.string.book_list);
        }
        setToolBarHeight(rootView, toolBar, title);

        boolean showTop = getIntent().getBooleanExtra("showTop", false);
        // After recreation the fragment manager still holds the fragment, so a new one is created
        // and added only when none exists.
        listFrame = (BaseNetListFragment) getSupportFragmentManager().findFragmentById(R.id.book_list);
        if (listFrame == null) {
            // With showTop true the ranking list is used; otherwise a sort list is created for the
            // FROM_OTHER source with a null second argument.
            listFrame = showTop ? new BookListTopFrame() : BookListSortFrame.newInstance(BookLibraryFragment.FROM_OTHER, null);
            getSupportFragmentManager().beginTransaction().add(R.id.book_list, listFrame).commit();
        }
	}
		
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the fragment's onBack returns true the key is consumed; in every other case default
        // handling applies.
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
	public void onClick(View v) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

}
