/*
 * Binds a list of books to reading-history rows showing name, introduction, last read time and
 * cover. Rows reuse inflated views through BookViewHolder, which is stored as the view's tag on
 * first inflation and read back on reuse. Every field is rebound on each getView call, so a
 * recycled row never keeps a previous book's content.
 */
package com.solviro.reader.activity.bookhistory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 历史阅读列表适配器
 */
public class BookHistoryAdapter extends BaseAdapter {

	private List<Book> bookList;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions displayImageOptions;

	public BookHistoryAdapter(Context context, List<Book> list) {
	
		bookList = list;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Book getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the book id as the row id, so the id passed to item-click listeners is the book id,
		// not the position.
		return bookList.get(position).getBookId();
	}

    @Override
	public View getView(int position, View contentView,
			ViewGroup parent) {
		BookViewHolder holder;
		// A null contentView means no row is available for reuse, so a new one is inflated and its
		// child views are looked up once into a holder.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.home_list_book_history_item, parent, false);
			 holder = new BookViewHolder();

			holder.bookName = (TextView) contentView.findViewById(R.id.book_name);
			holder.bookAuthor = (TextView) contentView.findViewById(R.id.author);
            holder.introduce = (TextView) contentView.findViewById(R.id.introduce);
			holder.readTimeText = (TextView) contentView.findViewById(R.id.book_readTime);
			holder.imageView = (ImageView) contentView.findViewById(R.id.book_img);

			contentView.setTag(holder);
		}else {
			holder = (BookViewHolder)contentView.getTag();
		}
		Book book = getItem(position);
		// Each view is null-checked, so a row layout lacking one of these ids still binds the
		// rest.
		if(holder.bookName != null){
			holder.bookName.setText(book.getBookName());
		}
		if(holder.bookAuthor != null){
			// The author line is always blanked, which also clears any text left from a recycled
			// row.
			holder.bookAuthor.setText("");
		}
        if(holder.introduce != null){
            holder.introduce.setText(book.getIntroduce());
        }
		if(holder.readTimeText != null){
			// The read time is passed to the Date(long) constructor, so it is taken as epoch
			// milliseconds before StringUtil.showTime formats it.
			holder.readTimeText.setText(StringUtil.showTime(new Date(book
					.getReadIime())));
		}
		// The cover is requested on every bind, so a recycled ImageView is pointed at the current
		// book's small icon URL.
		ImageLoader.getInstance().displayImage(book.getIconUrlSmall(),
				holder.imageView,
				ImageLoaderOptUtils.getBookCoverOpt());
		return contentView;
	}
	
	/**
	 * Caches the row's child views so binding avoids repeated findViewById calls.
	 */
	class BookViewHolder{
        public TextView bookName;
		public TextView bookAuthor;
		public TextView readTimeText;
		public ImageView imageView;
		public TextView introduce;
	}
}
