/*
 * Builds a slider page that lists books: the constructor keeps the list, and each getView call
 * inflates a fresh layout, binds a BookArrayAdapterNew in its LAYOUT_6 style, and attaches the
 * click listener if one was set beforehand.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sydevex.reader.R;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.util.Book;

import java.util.List;

public class ListSliderView extends BaseSliderView{
	private List<Book> bookList;
	private AdapterView.OnItemClickListener onItemClickListener;
	private LayoutInflater inflate;
	private ListView listView;
	
	public ListSliderView(Context context,List<Book> bookList) {
		super(context);
		inflate = LayoutInflater.from(context);
		this.bookList = bookList;
	}
	
	/**
	 * The listener only reaches views built by later getView calls, because getView reads this
	 * field at build time.
	 */
	public void setOnListViewItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View getView() {
		View v = inflate.inflate(R.layout.recommend_8_listview, null);
		listView = (ListView) v.findViewById(R.id.listview);
		// If the layout has no list view, the adapter and listener are skipped and the bare layout
		// is still returned.
		if (listView != null) {
			BookArrayAdapterNew bookAdapter = new BookArrayAdapterNew(getContext(), 0,bookList,
					BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
			listView.setAdapter(bookAdapter);
			if(onItemClickListener != null) {
				listView.setOnItemClickListener(onItemClickListener);
			}
		}
		return v;
	}
}
