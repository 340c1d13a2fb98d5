/*
 * Book ranking list that reuses the BookListFrame loading and views but sets a TopAdapter using
 * both item and header layouts over jsonList.
 */
package com.solviro.reader.activity.booklist;

import android.os.Bundle;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.top.TopAdapter;

/**
 * 书籍榜单列表
 *
 */
public class BookListTopFrame extends BookListFrame {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new TopAdapter(getActivity(),R.layout.home_list_book_item, R.layout.home_list_book_item_header, jsonList);
    }
}
