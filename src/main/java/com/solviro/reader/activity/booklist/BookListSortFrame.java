/*
 * A BookListFrame whose list URL can come from its own arguments, which newInstance sets, and
 * otherwise from the parent's getRelUrl; its rows are drawn with BookListAdapter.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.util.StringUtil;

/**
 * The books of a list URL (a category's, for instance): the given url, or else the activity's
 * "bookListUrl" extra.
 */
public class BookListSortFrame extends BookListFrame {

	/** from is not needed: the list is the same wherever it is opened from. */
	public static BaseNetListFragment newInstance(int from, String url) {
		BookListSortFrame frame = new BookListSortFrame();
		Bundle args = new Bundle();
		args.putString("url", url);
		frame.setArguments(args);
		return frame;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listAdapter = new BookListAdapter(getActivity(), R.layout.home_list_book_item, jsonList);
	}

	@Override
	public String getRelUrl() {
		// Arguments are null when the fragment was made without newInstance; that null, like any
		// url StringUtil.strNotNull rejects, defers to super.getRelUrl().
		String url = getArguments() == null ? null : getArguments().getString("url");
		return StringUtil.strNotNull(url) ? url : super.getRelUrl();
	}
}
