/*
 * Lists locally stored reading history and lets the user clear it or reopen a book. loadViews
 * reads the history list from BookHistoryService and hands that same list instance to the adapter,
 * so clearing historyList and notifying the adapter is enough to empty the screen. A tap looks up
 * the saved bookmark for the book and then starts ReadActivity through toRead. getRelUrl returns
 * null, so this list has no network address.
 */
package com.solviro.reader.activity.bookhistory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookHistoryService;
import com.solviro.reader.model.service.BookmarkService;

import java.util.List;

/**
 * 历史阅读列表，用ListView展示
 * 
 */
public class BookHistoryFragment extends BaseNetListFragment implements
		AdapterView.OnItemClickListener {

	private List<Book> historyList;
	private ListView historyListView;
	private BookHistoryAdapter bookHistoryAdapter;

	private ViewGroup rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declares that this fragment contributes to the options menu.
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_book_history,
				container, false);

		// Must run before setLoadingView and the toolbar setup, because it fills historyList and
		// attaches the adapter to the freshly inflated rootView.
		loadViews();

		setLoadingView(rootView);
		View root = rootView.findViewById(R.id.root);
		View toolBar = rootView.findViewById(R.id.toolbar);
		setToolBarHeight(root, toolBar, getString(R.string.history));

        // The confirmation dialog is built once per view creation and shown each time the clean
        // button is tapped.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title);
        builder.setMessage("确定清空阅读历史吗？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the stored history first, then the in-memory list the adapter reads, so
                // the list view and the stored data end up both empty.
                BookHistoryService.delHistoryAll();
                historyList.clear();
                bookHistoryAdapter.notifyDataSetChanged();
            }
        });
        View btn_clean = rootView.findViewById(R.id.img_clean);
        // The clean button is optional in the layout; without it no clear action is offered.
        if (btn_clean != null)
            btn_clean.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.show();
                }
            });
		return rootView;
	}

	private void loadViews() {

		// Loads history synchronously when the view is created; the list is not reloaded while
		// this view exists.
		historyList = BookHistoryService.listBookHistory();
		historyListView = (ListView) rootView.findViewById(R.id.list_history);
		historyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		bookHistoryAdapter = new BookHistoryAdapter(getActivity(),historyList);
		View emptyView = rootView.findViewById(R.id.empty);
		// The empty view is shown automatically whenever the adapter reports zero rows, including
		// right after clearing.
		historyListView.setEmptyView(emptyView);
		historyListView.setAdapter(bookHistoryAdapter);
		historyListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        Book book = bookHistoryAdapter.getItem(position);
        if (book != null) {
            // Chapter and position default to 0 when the book has no saved bookmark.
            int chapterId = 0;
            int chapterPosition = 0;
            Bookmark bookmark = BookmarkService.getBookmark(book.getBookId());
            if (bookmark != null) {
                chapterId = bookmark.getChapterId();
                chapterPosition = bookmark.getPosition();
            }
            toRead(book, chapterId, chapterPosition);
        }
    }

	@Override
	public String getRelUrl() {
		return null;
	}
	
	private void toRead(Book book, int chapterId, int position) {
        // isAdded guards getActivity, which would be null once the fragment is detached.
        if (!isAdded() || book == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), ReadActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("book",book);
        intent.putExtra("bookName", book.getBookName());
        startActivity(intent);

    }

}
