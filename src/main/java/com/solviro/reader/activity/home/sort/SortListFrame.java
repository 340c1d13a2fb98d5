/*
 * Loads the book categories from the sort list endpoint and shows them through SortAdapter. On a
 * successful reply, handleMessage parses it into sortList, refreshes the adapter, reveals the
 * category layout and caches the raw reply. When the result flag is false, it shows the error view
 * instead. Tapping a row opens BookListActivity for that category's book list.
 */
package com.solviro.reader.activity.home.sort;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortListFrame extends BaseNetListFragment {
    private ListView listView_sort;
    private List<JSONObject> sortList = new ArrayList<JSONObject>();
    private View sortLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sort, null);

        listView_sort = (ListView) rootView.findViewById(R.id.list_view_sort);
        listView_sort.setOnItemClickListener(this);

        // The adapter goes into the inherited listAdapter field, so handleMessage can notify it
        // after sortList changes.
        listAdapter = new SortAdapter(getActivity(), R.layout.sort_item, sortList);
        listView_sort.setAdapter(listAdapter);
        errorView = (ErrorView) rootView.findViewById(R.id.error_view);
        // The error view reports back to this fragment through its listener.
        errorView.setListener(this);
        // The category layout is made visible only after a successful reply.
        sortLayout = rootView.findViewById(R.id.book_sort_layout);
        setLoadingView(rootView);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public String getRelUrl() {
        return "/sort/list";
    }

    @Override
    public boolean isUseCache() {
        return false;
    }

    @Override
    public boolean showLoading() {
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = false;
        // Once onDestory is set, messages are ignored and false is returned.
        if (!onDestory) {
            isHandled = true;
            disLoading();
            String content = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(content);
            switch (msg.what) {
                // Every message id is handled the same way. Each element of data is appended to
                // sortList, and on success the raw reply is saved in the string cache under
                // getRelUrl.
                default:
                    if (JsonUtil.getBoolean(json, "result")) {
                        JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                        if (jsonAry != null && jsonAry.length() > 0) {
                            for (int i = 0; i < jsonAry.length(); i++) {
                                sortList.add(JsonUtil.getJSONObject(jsonAry, i));
                            }
                        }
                        listAdapter.notifyDataSetChanged();
                        sortLayout.setVisibility(View.VISIBLE);
                        StringHelper.saveCacheString(content, getRelUrl());
                    } else if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
        return isHandled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView_sort) {
            JSONObject jsonObject = sortList.get(position);
            // The book-list URL is built from the category's sortId, so a sortId of 12 gives
            // "/sort/12". The category name becomes the title extra.
            String relUrl = "/sort/" + JsonUtil.getInt(jsonObject, "sortId");
            Intent intent = new Intent(getActivity(), BookListActivity.class);
            intent.putExtra("bookListUrl", relUrl);
            intent.putExtra("title", JsonUtil.getString(jsonObject, "name"));
            startActivity(intent);
        }
    }

}
