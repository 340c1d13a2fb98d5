/*
 * Binds Book objects to RecyclerView cells built from the single item layout the caller passes in,
 * which must contain book_img and book_name. Books only build up through addAllBook; nothing here
 * removes them. Clicks go to an optional listener along with the bound book.
 */
package com.solviro.reader.activity.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * Book cells (cover and name, in the given item layout) of a home shelf row or grid.
 */
public class BookRecyclerAdapter extends RecyclerView.Adapter<BookRecyclerAdapter.BookHolder> {

	public interface OnBookClickListener {
		void onClick(View view, Book book);
	}

	private Context context;
	private int itemLayout;
	/**
	 * Starts empty and belongs to the adapter; addAllBook copies entries in rather than keeping
	 * the caller's list.
	 */
	private List<Book> books = new ArrayList<Book>();
	private OnBookClickListener onBookClickListener;

	public BookRecyclerAdapter(Context context, int itemLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
	}

	public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
		this.onBookClickListener = onBookClickListener;
	}

	public void addAllBook(List<Book> bookList) {
		// A null list is ignored. Each call appends, so calling it twice with the same list shows
		// those books twice.
		if (bookList != null) {
			books.addAll(bookList);
			notifyDataSetChanged();
		}
	}

	@Override
	public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BookHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(BookHolder holder, int position) {
		final Book book = books.get(position);
		holder.name.setText(book.bookName);
		if (ReaderApplication.getInstance().showImage()) {
			ImageLoader.getInstance().displayImage(book.iconUrlSmall, holder.cover, ImageLoaderOptUtils.getBookCoverOpt());
		} else {
			holder.cover.setImageResource(R.drawable.default_cover);
		}
		// Each bind makes a new listener that captures this position's book, so a recycled cell
		// reports the book it currently shows. The listener field is read at click time, so
		// setting it later still takes effect.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBookClickListener != null) {
					onBookClickListener.onClick(v, book);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return books.size();
	}

	static class BookHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		TextView name;

		BookHolder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.book_img);
			name = (TextView) itemView.findViewById(R.id.book_name);
		}
	}
}
