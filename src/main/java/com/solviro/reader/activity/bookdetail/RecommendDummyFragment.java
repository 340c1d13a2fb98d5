/*
 * Shows a grid of recommended books and opens a book when a cell is tapped. The book list and
 * column count come from the fragment arguments in onCreate, which also builds the adapter once,
 * so onCreateView only wires an existing adapter into a freshly inflated GridView. Both a grid
 * item click and the adapter's own book-click callback end in the inherited openBook with the
 * book's id.
 */
package com.solviro.reader.activity.bookdetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.util.Book;

import java.util.List;

/**
 * 相关推荐书籍，gridview
 * 
 *
 */
public class RecommendDummyFragment extends BaseOpenBookFragment implements GridViewAdapterRecommend.OnBookClickListener, AdapterView.OnItemClickListener {

	private GridViewAdapterRecommend adapterRecommend;
	private List<Book> bookList;
	private View rootView;
	private int columnCount = 3;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding a serializable list under "book_list"; the same list instance
		// backs the adapter and the position lookup in onItemClick.
		bookList = (List<Book>) getArguments().getSerializable("book_list");
		columnCount = getArguments().getInt("column_count");
        // getInt yields 0 when "column_count" is absent, so 0 is read as "not given" and falls
        // back to three columns.
        if (columnCount ==0) {
            columnCount = 3;
        }
		adapterRecommend = new GridViewAdapterRecommend(getActivity(), bookList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.book_detail_recommend_view, container, false);
		GridView gridView = (GridView) rootView.findViewById(R.id.gridView_book_detail_recommend);
		gridView.setAdapter(adapterRecommend);
		gridView.setNumColumns(columnCount);
		gridView.setOnItemClickListener(this);
		return rootView;
	}

	@Override
	public void onBookClick(View view, Book book) {
		openBook(book.getBookId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the list size are ignored, and a null entry is skipped, so only a
		// real book reaches openBook.
		if(position < bookList.size()) {
            Book book = bookList.get(position);
            if(book != null) {
                openBook(book.getBookId());
            }
		}
	}

}
