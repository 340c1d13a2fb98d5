/*
 * Turns a recommend reply into one ListView of book rows. createPage walks the shelves, keeps only
 * those whose layout code is 4, and flattens their items into two parallel lists: the books, and
 * the shelf title to show above each book. BookRowAdapter then binds one row per book. It sends a
 * tap to the holder's openBook and shares each touch with the listener set for the end-of-book
 * page, which is read at touch time.
 */
package com.solviro.reader.activity.read;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the recommendation rows of the end-of-book page from the shelves of a recommend reply.
 * types gives the layout of each shelf by position (the last one also serves the shelves after
 * it); only layout 4, one row per book, is drawn here. A tapped book goes to the holder.
 */
public class LayoutFactory {
	private static final int LAYOUT_BOOK_ROWS = 4;

	private Activity activity;
	private IOpenBookHolder holder;
	private View.OnTouchListener touchListener;

	public LayoutFactory(Activity activity, IOpenBookHolder holder) {
		this.activity = activity;
		this.holder = holder;
	}

	/** The rows pass their touches to this listener too; a lift it takes (a swipe) is no tap. */
	public void setOnTouchListenerForEndRecommand(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/** showShelfName puts each shelf's name above its first book. */
	public void createPage(JSONArray data, int[] types, ListView listView, boolean showShelfName) {
		List<JSONObject> books = new ArrayList<JSONObject>();
		List<String> shelfNames = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			// The layout index is capped at the last entry, so types must hold at least one value.
			// With types {2, 4} and three shelves, shelf 0 uses 2 and is skipped, while shelves 1
			// and 2 both use 4.
			if (types[Math.min(i, types.length - 1)] != LAYOUT_BOOK_ROWS) {
				continue;
			}
			JSONObject shelf = JsonUtil.getJSONObject(data, i);
			JSONArray items = JsonUtil.getJSONArray(shelf, "items");
			// A shelf without an items array adds nothing. Each book adds exactly one shelf name
			// or null, which keeps both lists the same length so getView can index them together.
			for (int j = 0; items != null && j < items.length(); j++) {
				books.add(JsonUtil.getJSONObject(items, j));
				// Only a shelf's first book carries the name, so each title appears once per
				// shelf.
				shelfNames.add(j == 0 && showShelfName ? JsonUtil.getString(shelf, "shelfName") : null);
			}
		}
		listView.setAdapter(new BookRowAdapter(books, shelfNames));
	}

	private class BookRowAdapter extends BaseAdapter {
		private List<JSONObject> books;
		private List<String> shelfNames;

		BookRowAdapter(List<JSONObject> books, List<String> shelfNames) {
			this.books = books;
			this.shelfNames = shelfNames;
		}

		@Override
		public int getCount() {
			return books.size();
		}

		@Override
		public Object getItem(int position) {
			return books.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the texts, the title's visibility and both listeners are set
			// again on every call to match the current book.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_end_recommend_item, parent, false);
			}
			final JSONObject book = books.get(position);
			String shelfName = shelfNames.get(position);
			TextView shelfView = (TextView) convertView.findViewById(R.id.end_rec_shelf_name);
			shelfView.setVisibility(shelfName == null ? View.GONE : View.VISIBLE);
			shelfView.setText(shelfName);
			((TextView) convertView.findViewById(R.id.end_rec_name)).setText(JsonUtil.getString(book, "bookName"));
			((TextView) convertView.findViewById(R.id.end_rec_author)).setText(JsonUtil.getString(book, "authorName"));
			((TextView) convertView.findViewById(R.id.end_rec_intro)).setText(JsonUtil.getString(book, "content"));
			ImageView cover = (ImageView) convertView.findViewById(R.id.end_rec_cover);
			if (ReaderApplication.getInstance().showImage()) {
				ImageLoader.getInstance().displayImage(JsonUtil.getString(book, "iconUrlSmall"), cover,
						ImageLoaderOptUtils.getBookCoverOpt());
			}
			View row = convertView.findViewById(R.id.end_rec_book);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.openBook(JsonUtil.getInt(book, "bookId"));
				}
			});
			row.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the event and stops the click. It is true only for a
					// lift that the outer listener also consumed, so a swipe ending on a row does
					// not open the book, while presses and plain taps keep their normal handling.
					return touchListener != null && touchListener.onTouch(v, event)
							&& event.getAction() == MotionEvent.ACTION_UP;
				}
			});
			return convertView;
		}
	}

	public interface IOpenBookHolder {
		void openBook(int bookId);
	}
}
