/*
 * Turns a JSON array of shelves into header views of a ListView and forwards shelf taps to the
 * owning BaseNetListFragment. createPage builds each shelf with ShelfViewCreator and replaces any
 * layout id the creator does not know with defaultLayoutId, which callers may change first with
 * setDefaultLayoutId.
 */
package com.solviro.reader.activity.home;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the shelves of a server reply into a list, one shelf view a row; a shelf whose layout is
 * unknown gets the default layout. Taps go to the fragment (open a book, a web page, an APK).
 */
public class BaseGenerateLayout implements ShelfViewCreator.ShelfViewClickListener {
	private BaseNetListFragment fragment;
	private int defaultLayoutId = ShelfViewCreator.EnumShelfLayoutType.Layout_1.getValue();

	/** The shelf views are made with the fragment's activity, so the context is not needed. */
	public BaseGenerateLayout(Context context, BaseNetListFragment fragment) {
		this.fragment = fragment;
	}

	public void setDefaultLayoutId(int layoutId) {
		defaultLayoutId = layoutId;
	}

	public void createPage(JSONArray shelves, ListView listView) {
		ShelfViewCreator creator = new ShelfViewCreator(fragment.getActivity(), this);
		// A null array or a null element is skipped, which can leave the list with only the empty
		// adapter.
		for (int i = 0; shelves != null && i < shelves.length(); i++) {
			JSONObject json = JsonUtil.getJSONObject(shelves, i);
			if (json != null) {
				BaseShelf shelf = new BaseShelf(json);
				if (ShelfViewCreator.EnumShelfLayoutType.getEnum(shelf.layoutId) == null) {
					shelf.layoutId = defaultLayoutId;
				}
				View view = creator.createView(shelf, null);
				if (view != null) {
					// The shelves are added as non-selectable headers, so the list's own item
					// clicks never fire for them; taps arrive through the creator's listener
					// instead.
					listView.addHeaderView(view, null, false);
				}
			}
		}
		// the shelves are the list's headers; the list itself has no rows
		listView.setAdapter(new ArrayAdapter<Object>(fragment.getActivity(), 0));
	}

	@Override
	public void onBookViewItemClick(Book book) {
		fragment.openBook(book.bookId);
	}

	/**
	 * Taps on a shelf's more link are ignored.
	 */
	@Override
	public void onMoreViewClick(BaseShelf shelf) {
	}

	@Override
	public void onOpenWebViewClick(String url) {
		fragment.showWeb(url);
	}

	@Override
	public void onDowLoadApkViewClick(String url) {
		fragment.downLoadApk(url);
	}
}
