/*
 * Shows the home shelf as one RecyclerView list in two parts: the recommended books (headerBooks)
 * at positions 0 to h-1, then the user's shelf books (books) from h on, where h is
 * headerBooks.size(). getItem, and every method taking an adapter position, subtracts h to reach
 * the shelf list. Adding a book to the shelf drops it from the recommendations. Drags from
 * SimpleItemTouchHelperCallback end in moveBook, which stores shelf positions through BookService.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.ImageLoaderOptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf, as a grid or a list: the recommended books first, then the books on the shelf. In
 * edit mode the shelf books (not the recommended ones) show a check box and can be moved.
 */
public class ShelfBookAdapter extends RecyclerView.Adapter<ShelfBookAdapter.BookHolder> {

	public interface OnBookClickListener {
		void onBookClick(View view, Book book);
	}

	public interface onBookLongClickListener {
		void onBookLongClick(View view, Book book);
	}

	public interface OnStartDragListener {
		void onStartDrag(View view);
	}

	private Context context;
	private List<Book> headerBooks = new ArrayList<Book>();
	private List<Book> books = new ArrayList<Book>();
	private boolean isEditMode;
	/**
	 * setIsGridView sends no change notice, so the caller must refresh the list before the new
	 * view type is used.
	 */
	private boolean isGridView = true;
	private OnBookClickListener onBookClickListener;
	private onBookLongClickListener onBookLongClickListener;
	private OnStartDragListener onStartDragListener;

	public ShelfBookAdapter(Context context) {
		this.context = context;
	}

	public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
		this.onBookClickListener = onBookClickListener;
	}

	public void setOnBookLongClickListener(onBookLongClickListener onBookLongClickListener) {
		this.onBookLongClickListener = onBookLongClickListener;
	}

	public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
		this.onStartDragListener = onStartDragListener;
	}

	/** Replaces the recommended books shown before the shelf. */
	public void resetHeaderBook(List<Book> list) {
		headerBooks.clear();
		// Copies the given books, so the caller's list stays separate; the list must not be null.
		headerBooks.addAll(list);
		notifyDataSetChanged();
	}

	/** Empties the shelf; the recommended books stay. */
	public void clear() {
		books.clear();
		notifyDataSetChanged();
	}

	/**
	 * Puts a newly followed book first on the shelf. A book already on it (the shelf check tells of
	 * every book it has checked) is refreshed in its place.
	 */
	public void addBook(Book book) {
		if (book != null) {
			leaveOutOfHeader(book.getBookId());
			// Turns the whole-list position into a shelf index. The book has just been dropped
			// from the recommendations, so h is the new count; for example, with 2 recommendations
			// and the book at list position 5, it is replaced at books index 3. A book that is not
			// found gives -1 - h, which is below zero, so it is inserted first.
			int position = getPositionInList(book.getBookId()) - headerBooks.size();
			if (position >= 0) {
				books.set(position, book);
			} else {
				books.add(0, book);
			}
			notifyDataSetChanged();
		}
	}

	public void addAllBook(List<Book> list) {
		// Each incoming book is dropped from the recommendations first. Books already on the shelf
		// are not checked, so an id that is already there is added again.
		for (Book book : list) {
			leaveOutOfHeader(book.getBookId());
		}
		books.addAll(list);
		notifyDataSetChanged();
	}

	/** A book on the shelf is not recommended before it. */
	private void leaveOutOfHeader(int bookId) {
		// Walks backward so that removing an entry does not shift the ones still to be checked;
		// every recommended copy of the id is removed.
		for (int i = headerBooks.size() - 1; i >= 0; i--) {
			if (headerBooks.get(i).getBookId() == bookId) {
				headerBooks.remove(i);
			}
		}
	}

	public void removeBook(int bookId) {
		// Removes only the first shelf book with the id; recommendations are left alone, and an
		// unknown id changes nothing.
		for (int i = 0; i < books.size(); i++) {
			if (books.get(i).getBookId() == bookId) {
				books.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/** Stores the book's place on the shelf (the shelf is read back ordered by it). */
	public void savePosition(int bookId, long time) {
		BookService.updateBookPositionInSheld(bookId, time);
	}

	/**
	 * Moves a shelf book from one place to another. The moved range keeps its shelf positions in
	 * place order, and they are stored, so the shelf reads back in the order shown.
	 */
	public void moveBook(int from, int to) {
		// from and to are whole-list positions, and subtracting h gives shelf indexes; for
		// example, h=1, from=5 and to=2 give low=1 and high=4.
		int low = Math.min(from, to) - headerBooks.size();
		int high = Math.max(from, to) - headerBooks.size();
		long[] positions = new long[high - low + 1];
		for (int i = low; i <= high; i++) {
			// Records the stored positions of the affected range before the move, in place order.
			positions[i - low] = books.get(i).getPositionInShelf();
		}
		books.add(to - headerBooks.size(), books.remove(from - headerBooks.size()));
		// Hands the recorded positions back in the same order, so each place keeps its value while
		// the books move. In the example, the book from index 4 takes index 1's old position, and
		// the books that were at 1 to 3 each take the next one. Each book in the range is saved
		// right away.
		for (int i = low; i <= high; i++) {
			Book book = books.get(i);
			book.setPositionInShelf(positions[i - low]);
			savePosition(book.getBookId(), positions[i - low]);
		}
		notifyItemMoved(from, to);
	}

	public List<Book> getSelectedBooks() {
		List<Book> selected = new ArrayList<Book>();
		for (Book book : books) {
			if (book.isChecked()) {
				selected.add(book);
			}
		}
		return selected;
	}

	public List<Integer> getSelectedBookIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Book book : getSelectedBooks()) {
			ids.add(book.getBookId());
		}
		return ids;
	}

	/** The book's place in the whole list (recommended books first), or -1. */
	public int getPositionInList(int bookId) {
		// Searches the recommendations first and then the shelf, through getItem, so the result is
		// a whole-list position that works with notify calls.
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i).getBookId() == bookId) {
				return i;
			}
		}
		return -1;
	}

	public int getRecommmdBookSize() {
		return headerBooks.size();
	}

	public Book getItem(int position) {
		// A position below h is a recommendation; any other position is the shelf book at position
		// - h. A position past the end throws from the list.
		return position < headerBooks.size() ? headerBooks.get(position) : books.get(position - headerBooks.size());
	}

	/** Leaving edit mode unchecks every book. */
	public void setIsEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		// Only shelf books are unchecked, and no notify is sent, so the caller must refresh the
		// list for the check boxes to hide.
		if (!isEditMode) {
			for (Book book : books) {
				book.setChecked(false);
			}
		}
	}

	public void setIsGridView(boolean isGridView) {
		this.isGridView = isGridView;
	}

	@Override
	public int getItemCount() {
		return headerBooks.size() + books.size();
	}

	@Override
	public int getItemViewType(int position) {
		return isGridView ? 0 : 1;
	}

	@Override
	public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = viewType == 0 ? R.layout.shelf_book_item_grid : R.layout.shelf_book_item_list;
		return new BookHolder(LayoutInflater.from(context).inflate(layout, parent, false));
	}

	@Override
	public void onBindViewHolder(BookHolder holder, int position) {
		final Book book = getItem(position);
		boolean recommended = position < headerBooks.size();
		holder.name.setText(book.getBookName());
		if (ReaderApplication.getInstance().showImage()) {
			ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), holder.cover, ImageLoaderOptUtils.getBookCoverOpt());
		} else {
			holder.cover.setImageResource(R.drawable.default_cover);
		}
		// The null check on author covers both fields, so any layout that has author must also
		// have update_time.
		if (holder.author != null) {
			holder.author.setText(book.getAuthorName());
			holder.updateTime.setText(recommended ? "" : book.getShowTime());
		}
		holder.recommendTag.setVisibility(recommended ? View.VISIBLE : View.GONE);
		holder.notifyNum.setVisibility(!recommended && book.getNotifyNum() > 0 ? View.VISIBLE : View.GONE);
		// The text is set even while the view is hidden, so a recycled view never keeps another
		// book's count.
		holder.notifyNum.setText(String.valueOf(book.getNotifyNum()));
		holder.check.setVisibility(isEditMode && !recommended ? View.VISIBLE : View.GONE);
		holder.check.setChecked(book.isChecked());

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onBookClickListener != null) {
					onBookClickListener.onBookClick(v, book);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// in edit mode a long press starts a drag (the shelf's touch helper moves the book)
				if (isEditMode && onStartDragListener != null) {
					onStartDragListener.onStartDrag(v);
				}
				if (onBookLongClickListener != null) {
					onBookLongClickListener.onBookLongClick(v, book);
				}
				// Always consumes the long press, so no click follows it.
				return true;
			}
		});
	}

	static class BookHolder extends RecyclerView.ViewHolder {
		ImageView cover;
		TextView name;
		TextView author;
		TextView updateTime;
		TextView notifyNum;
		TextView recommendTag;
		CheckBox check;

		BookHolder(View itemView) {
			super(itemView);
			cover = (ImageView) itemView.findViewById(R.id.book_img);
			name = (TextView) itemView.findViewById(R.id.book_name);
			author = (TextView) itemView.findViewById(R.id.author);
			updateTime = (TextView) itemView.findViewById(R.id.update_time);
			notifyNum = (TextView) itemView.findViewById(R.id.notify_num);
			recommendTag = (TextView) itemView.findViewById(R.id.recommend_tag);
			check = (CheckBox) itemView.findViewById(R.id.check_book);
		}
	}
}
