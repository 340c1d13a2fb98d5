/*
 * Adapts a list of Books to recommendation grid cells, each showing the book name, its small cover
 * when images are enabled, and an optional badge from topImgRes. Each cell carries its Book as a
 * tag so onClick can pass it to an OnBookClickListener.
 */
package com.solviro.reader.activity.bookdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GridViewAdapterRecommend extends BaseAdapter implements
        View.OnClickListener {

    private Context context;
    /**
     * 书籍列表
     */
    private List<Book> bookList;
    private LayoutInflater inflater;
    /**
     * Badge drawable resource. 0, the value left by the two-argument constructor, hides the badge.
     */
    private int topImgRes;

    public GridViewAdapterRecommend(Context context, List<Book> bookList) {

        this.context = context;
        this.bookList = bookList;
        this.inflater = LayoutInflater.from(context);
    }

    public GridViewAdapterRecommend(Context context, List<Book> bookList,
                                    int topImgRes) {

        this.context = context;
        this.bookList = bookList;
        this.inflater = LayoutInflater.from(context);
        this.topImgRes = topImgRes;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList == null ? null : bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call, so convertView is never reused and the holder
        // serves only as a local container.
        ViewHolder viewHolder = new ViewHolder();

        convertView = inflater.inflate(
                R.layout.list_item_book_detail_recommend, parent, false);

        viewHolder.imageView_img = (ImageView) convertView
                .findViewById(R.id.imageView_recommend_book_img);
        viewHolder.textView_bookName = (TextView) convertView
                .findViewById(R.id.textView_recommend_book_name);
        viewHolder.imageView_type = (ImageView) convertView
                .findViewById(R.id.type_icon);
        Book book = bookList.get(position);
        viewHolder.textView_bookName.setText(book.getBookName());
        if (ReaderApplication.getInstance().showImage()) {
            ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), viewHolder.imageView_img, ImageLoaderOptUtils.getBookCoverOpt());
        }
        // The badge is shown only for a non-zero resource that resolves to a drawable; otherwise
        // it is removed with GONE.
        if (topImgRes != 0 && context.getResources().getDrawable(topImgRes) != null) {
            viewHolder.imageView_type.setImageResource(topImgRes);
            viewHolder.imageView_type.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageView_type.setVisibility(View.GONE);
        }
        // onClick reads the Book back from this tag. The adapter takes the cell's clicks only when
        // a book click listener is set, so the grid's own item clicks work otherwise.
        convertView.setTag(book);
        if (onBookClickListener != null) {
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Reads back the Book that getView stored as the cell's tag.
        Book book = (Book) v.getTag();
        if (onBookClickListener != null) {
            onBookClickListener.onBookClick(v, book);
        }

    }

    private OnBookClickListener onBookClickListener;

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.onBookClickListener = listener;
    }

    /**
     * Receives the clicked cell's view and its Book.
     */
    public static interface OnBookClickListener {
        /**
         * 某本书被点击了
         */
        void onBookClick(View view, Book book);
    }

    private static class ViewHolder {

        ImageView imageView_img;
        TextView textView_bookName;
        ImageView imageView_type;

    }

}
