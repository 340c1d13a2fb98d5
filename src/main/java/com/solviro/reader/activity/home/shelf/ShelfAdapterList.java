/*
 * Renders a list of Book items into rows inflated from one layout resource. getView inflates a row
 * only when there is no recycled view; setViewCache looks up the child views once and stores them
 * in the row's tag. On recycled rows the tag is read back, and setView then fills in the cover,
 * name, status icons, unread count and delete marker. getPosition finds books by id, not by object
 * identity.
 */
package com.solviro.reader.activity.home.shelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 设置书架列表数据显示
 */
public class ShelfAdapterList extends ArrayAdapter<Book> {


	/**
	 * Layout inflated for every new row; the same id is also handed to the superclass.
	 */
	protected int resourceId;

	private Context mContext;

	public ShelfAdapterList(Context context, int resource, List<Book> objects) {
		super(context, resource, objects);

		this.resourceId = resource;
		this.mContext = context;
	}

	@Override
	public void add(Book object) {
		super.add(object);
	}

	@Override
	public void insert(Book object, int index) {
		super.insert(object, index);
	}

	@Override
	public int getPosition(Book item) {
		// Linear scan matching on book id, so an equal-id copy is found. Example: stored ids [5,
		// 9] and an item with id 9 returns 1; no match returns -1.
		int itemId = item.getBookId();
		int size = getCount();
		for (int i = 0; i < size; i++) {
			if (getItem(i).getBookId() == itemId) return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Book book = getItem(position);
		BaseHomeAdapter.ViewCache viewCache;
		// A recycled convertView must carry the ViewCache tag set by setViewCache, or the cast
		// below fails.
		if (null == convertView) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
			viewCache = setViewCache(convertView);
		} else {
			viewCache = (BaseHomeAdapter.ViewCache) convertView.getTag();
		}
		setView(viewCache, book);
		return convertView;
	}


	protected void setView(BaseHomeAdapter.ViewCache viewCache, Book book) {
		// 设置封面
		if (ReaderApplication.getInstance().showImage()) {
			ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), viewCache.imageView, ImageLoaderOptUtils.getBookCoverOpt());
		} else {
			viewCache.imageView.setImageResource(R.drawable.default_cover);
		}
		// 设置书名
		viewCache.bookName.setText(book.getBookName());
		// Views like this one may be absent from the inflated layout, in which case findViewById
		// stored null, so each optional view is checked.
		if (null != viewCache.titleIconArrow) {
			viewCache.titleIconArrow.setVisibility(View.GONE);
		}
		// 连载/完本
		viewCache.titleIconStatus.setVisibility(book.getFinished() == 0 ? View.GONE : View.VISIBLE);

		if (null != viewCache.rankCountBg) {
			viewCache.rankCountBg.setVisibility(View.INVISIBLE);
		}

		if (null != viewCache.introduce) {
			viewCache.introduce.setText(book.getIntroduce());
		}

		if (null != viewCache.bookAuthor) {
			viewCache.bookAuthor.setText(book.getAuthorName());
		}

		if (null != viewCache.updateTime) {
			viewCache.updateTime.setText(book.getShowTime());
			viewCache.updateTime.setVisibility(View.VISIBLE);
		}

		// 设置未读提醒数量
		int notifyNum = book.getNotifyNum();
		// A count of 0 hides the badge with INVISIBLE, which keeps its space, while the text is
		// still set to "0".
		viewCache.notifyNum.setVisibility(notifyNum > 0 ? View.VISIBLE : View.INVISIBLE);
		viewCache.notifyNum.setText(notifyNum + "");

		if (null != viewCache.progressText) {
			// Cleared on every bind so a recycled row never keeps an earlier value.
			viewCache.progressText.setText("");
		}

		// Status -1 marks the book for deletion and shows the marker. Any other status is
		// overwritten to 0 on the Book itself, so binding changes the model (3 becomes 0).
		boolean isEnable = book.getBookStatus() == -1;
		book.setBookStatus(isEnable ? -1 : 0);
		viewCache.delText.setVisibility(isEnable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Called only for freshly inflated rows; the tag set here is what getView reads on reuse.
	 */
	protected BaseHomeAdapter.ViewCache setViewCache(View cacheView) {
		BaseHomeAdapter.ViewCache viewCache = new BaseHomeAdapter.ViewCache();
		viewCache.imageView = (ImageView) cacheView.findViewById(R.id.book_img);
		viewCache.bookName = (TextView) cacheView.findViewById(R.id.book_name);
		viewCache.introduce = (TextView) cacheView.findViewById(R.id.introduce);

		viewCache.bookAuthor = (TextView) cacheView.findViewById(R.id.author);
		viewCache.updateTime = (TextView) cacheView.findViewById(R.id.update_time);

		viewCache.titleIconArrow = (ImageView) cacheView.findViewById(R.id.title_icon_arrow);
		viewCache.titleIconStatus = (ImageView) cacheView.findViewById(R.id.title_icon_status);

		viewCache.rankCountBg = (TextView) cacheView.findViewById(R.id.rank_count_bg);

		viewCache.notifyNum = (TextView) cacheView.findViewById(R.id.notify_num);
		viewCache.delText = (ImageView) cacheView.findViewById(R.id.del_text);

		viewCache.progressText = (TextView) cacheView.findViewById(R.id.progress_number);

		cacheView.setTag(viewCache);
		return viewCache;
	}

	@Override
	public Book getItem(int position) {
		return super.getItem(position);
	}

}
