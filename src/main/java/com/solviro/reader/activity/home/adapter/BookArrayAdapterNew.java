/*
 * Draws a shelf's Book list for a ListView or GridView and picks the inflated layout from the
 * layout type given at construction. LAYOUT_2 is the only type with two view types, so its first
 * row, which has a cover, is never recycled into the name-only rows after it.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The books of a home shelf as grid cells or list rows, by the shelf's layout type.
 */
public class BookArrayAdapterNew extends ArrayAdapter<Book> {

	public enum EnumBookArrayLayoutType {
		/** grid cells: cover over name */
		LAYOUT_0,
		/** rows: cover and name */
		LAYOUT_1,
		/** the first row with its cover, the others with the name only */
		LAYOUT_2,
		/** grid cells: cover over name */
		LAYOUT_4,
		/** rows with the name only */
		LAYOUT_5,
		/** rows: cover and name */
		LAYOUT_6
	}

	/**
	 * It cannot be changed after construction, which keeps getViewTypeCount constant while the
	 * adapter is attached, as ListView requires.
	 */
	private EnumBookArrayLayoutType layoutType;

	/**
	 * The row layout follows layoutType (the callers pass 0 as resource). A null list shows no
	 * books.
	 */
	public BookArrayAdapterNew(Context context, int resource, List<Book> books,
			EnumBookArrayLayoutType layoutType) {
		super(context, resource, books == null ? new ArrayList<Book>() : books);
		this.layoutType = layoutType;
	}

	@Override
	public int getViewTypeCount() {
		return layoutType == EnumBookArrayLayoutType.LAYOUT_2 ? 2 : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// For LAYOUT_2, position 0 gets type 0 (a row with a cover) and positions 1 and up get
		// type 1 (name only). Every other layout type uses type 0 for all rows.
		return layoutType == EnumBookArrayLayoutType.LAYOUT_2 && position > 0 ? 1 : 0;
	}

	private int getRowLayout(int position) {
		switch (layoutType) {
			case LAYOUT_0:
			case LAYOUT_4:
				return R.layout.shelf_item_gallery_4;
			case LAYOUT_2:
				// This must agree with getItemViewType, because a recycled view is reused only for
				// a position of the same type and so was inflated from this same layout.
				return position == 0 ? R.layout.book_array_item_row : R.layout.book_array_item_name;
			case LAYOUT_5:
				return R.layout.book_array_item_name;
			default:
				return R.layout.book_array_item_row;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getRowLayout(position), parent, false);
		}
		Book book = getItem(position);
		((TextView) convertView.findViewById(R.id.book_name)).setText(book.bookName);
		ImageView cover = (ImageView) convertView.findViewById(R.id.book_img);
		// Name-only layouts have no book_img, so the cover is set only when that view exists. When
		// images are turned off app-wide, the default cover is shown instead of loading one.
		if (cover != null) {
			if (ReaderApplication.getInstance().showImage()) {
				ImageLoader.getInstance().displayImage(book.iconUrlSmall, cover, ImageLoaderOptUtils.getBookCoverOpt());
			} else {
				cover.setImageResource(R.drawable.default_cover);
			}
		}
		return convertView;
	}
}
