/*
 * Shows a book list without pull-to-refresh whose content address comes from the host activity's
 * intent. onCreateView builds the list, an error view and an empty view, then calls loading right
 * away, so a fetch starts as soon as the view exists. Subclasses supply the adapter in onCreate
 * and reuse this view setup and the "bookListUrl" address.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.widget.ErrorView;

/**
 * 书籍列表,动态加载要展示的内容
 * 
 *
 */
public class BookListFrame extends BaseNetListFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applies the light brown list style once the activity exists, after the views from
		// onCreateView are in place.
		setListViewStyle(STYLE_LIGHT_BROWN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.list_view_container_no_pull, null);
		listView = (ListView)rootView.findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The error view is inflated separately and added over the whole container, so it can
		// cover the list when a load fails.
		errorView = (ErrorView) inflater.inflate(R.layout.network_error, null);
		errorView.setListener(this);
		emptyView = rootView.findViewById(R.id.empty_view);
		rootView.addView(errorView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setLoadingView(rootView);
		// Starts the load only after the list, error, empty and loading views are set, since the
		// load result updates them.
		loading();
		return rootView;
	}

	@Override
	public String getRelUrl() {
		// Reads "bookListUrl" from the host activity's intent, so each screen using this fragment
		// controls the address through that extra.
		return getActivity().getIntent().getStringExtra("bookListUrl");
	}

}
