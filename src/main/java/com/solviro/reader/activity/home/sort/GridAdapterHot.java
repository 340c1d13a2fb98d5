/*
 * A GridViewAdapterRecommend for the search screen's hot books. Its only change narrows getItem to
 * return Book by casting the parent's result, which must therefore be a Book.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Context;

import com.solviro.reader.activity.bookdetail.GridViewAdapterRecommend;
import com.solviro.reader.util.Book;

import java.util.List;

/**
 * The grid of hot books on the search screen (cells as in the book detail's recommendations).
 */
public class GridAdapterHot extends GridViewAdapterRecommend {

	public GridAdapterHot(Context context, List<Book> bookList) {
		super(context, bookList);
	}

	@Override
	public Book getItem(int position) {
		return (Book) super.getItem(position);
	}
}
