/*
 * Shows a list of books fetched 20 rows per page and loads further pages as the user reaches the
 * end. loadData goes back to page one and clears the rows, and getRelUrl appends page size and
 * page number to the path set by the host. Replies arrive in handleMessage, which appends rows and
 * uses the page length to decide whether the footer "more" row stays. Both onScroll and a tap on
 * the footer fetch the next page, guarded by the loading and error flags.
 */
package com.solviro.reader.activity.bookLibrary;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.booklist.BookListAdapter;
import com.solviro.reader.activity.booklist.BookListFrame;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookLibraryFragment extends BookListFrame implements AbsListView.OnScrollListener,View.OnClickListener{
    /**
     * A reply with exactly this many rows is taken to mean more may follow.
     */
    private static final int PAGE_SIZE = 20;

    public final static int FROM_LIBRARY = 1;
    public final static int FROM_OTHER = 2;
    /**
     * 1-based page being requested; loadData resets it to 1, and onScroll advances it before
     * fetching.
     */
    private int pageNo = 1;
    /**
     * loading marks a request in flight and error marks a failed last reply; either one stops
     * onScroll from paging.
     */
    private boolean loading;
    private boolean error;
    private View footerView;
    private TextView textView;
    /**
     * Path set by the host activity; when it is empty, getRelUrl falls back to the launching
     * intent's "bookListUrl" extra.
     */
    private String url ="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listAdapter = new BookListAdapter(getActivity(), R.layout.home_list_book_item, jsonList);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnScrollListener(this);
        footerView = inflater.inflate(R.layout.book_list_more, null);
        footerView.setOnClickListener(this);
        textView = (TextView) footerView.findViewById(R.id.text_view);
        textView.setOnClickListener(this);
        textView.setText(R.string.loading);
        listView.addFooterView(footerView); // 必须放在setAdapter之前
        listView.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void loadDataFromNet() {
        loadData(url);
    }

    @Override
    public String getRelUrl() {
        // With url "/all?sort=0…" and pageNo 2, the result is that path plus
        // "&pageSize=20&pageNo=2". The fallback extra is also joined with "&", so it must already
        // have its own query part.
        return StringUtil.strNotNull(url) ? url + "&pageSize="+PAGE_SIZE+"&pageNo="+pageNo : getActivity().getIntent().getStringExtra("bookListUrl") + "&pageSize="+PAGE_SIZE+"&pageNo="+pageNo;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are not filtered by what, so any reply is treated as a page. error is cleared
        // first so that only a failed reply sets it again.
        listView.setVisibility(View.VISIBLE);
        error = false;
        // Page one and later pages differ mainly on failure: a failed first page hides the footer
        // and shows the error view, while a failed later page turns the footer into a retry row.
        if (pageNo==1){
            String callbackStr = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(callbackStr);
            if (JsonUtil.getBoolean(json, "result")){
                JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                if(jsonAry != null && jsonAry.length() > 0) {
                    for(int i=0; i<jsonAry.length(); i++) {
                        jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
                    }
                }
                listAdapter.notifyDataSetChanged();
                // A full page of 20 keeps the footer; a shorter or empty page removes it until
                // loadData adds it back. When the total is an exact multiple of 20, one more
                // request, returning nothing, runs before the footer goes.
                if (jsonAry!=null &&jsonAry.length()==PAGE_SIZE){ // 后面还有更多数据
                    footerView.setVisibility(View.VISIBLE);
                }else { // 后面没有更多数据
                    footerView.setVisibility(View.GONE);
                    listView.removeFooterView(footerView);
                }
            }else {
                footerView.setVisibility(View.INVISIBLE);
                error = true;
                if (errorView != null) errorView.setVisibility(View.VISIBLE);
            }
        }else {
            String callbackStr = (String) msg.obj;

            JSONObject json = JsonUtil.getJSONObject(callbackStr);
            if (JsonUtil.getBoolean(json, "result")){
                JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                if(jsonAry != null && jsonAry.length() > 0) {
                    for(int i=0; i<jsonAry.length(); i++) {
                        jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
                    }
                }
                if (jsonAry!=null &&jsonAry.length()==PAGE_SIZE){
                    footerView.setVisibility(View.VISIBLE);
                }else {
                    footerView.setVisibility(View.GONE);
                    listView.removeFooterView(footerView);
                }
                listAdapter.notifyDataSetChanged();
            }else {
                // pageNo stays on the failed page, so a footer tap in onClick requests the same
                // page again; meanwhile error stops onScroll from advancing.
                textView.setText(R.string.get_more_when_lose);
                footerView.setVisibility(View.VISIBLE);
                error = true;
            }
        }
        if(loadingView!=null) loadingView.setVisibility(View.GONE);
        loading = false;
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer counts as an item, so equality means the last row, normally the footer, is on
        // screen. For example, 20 books plus the footer give a total of 21, and rows starting at
        // 12 with 9 visible give 12 + 9 = 21.
        final int lastInScreen = firstVisibleItem + visibleItemCount;
        if(lastInScreen == totalItemCount) {
            // Requires at least one full page and a visible footer, so a short list never pages.
            // The loading flag stops repeated scroll events from starting several requests.
            if(listAdapter.getCount() >= PAGE_SIZE && footerView.getVisibility()==View.VISIBLE) {
                if(!loading && !error) {
                    pageNo++;
                    loading = true;
                    loadDateMore();
                }
            }
        }
    }

    /**
     * Cancels the previous request before fetching the current pageNo, so a stale reply for an
     * older page is not started alongside.
     */
    private void loadDateMore() {
        cancelThread(syncThread);
        syncThread = new StringSyncThread(handler, getRelUrl());
        syncThread.execute();
    }

    /**
     * Only stores the path; nothing loads until loadData runs, so this can be called before the
     * view exists.
     */
    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Starts over at page one: cancels a running request, shows the loading view when showLoading
     * allows, and clears old rows before the request goes out. The request path comes from
     * getRelUrl.
     */
    public void loadData(String url){
        cancelThread(syncThread);
        if(loadingView!=null && showLoading()) loadingView.setVisibility(View.VISIBLE);
        pageNo = 1;
        // A short page removed the footer; a new filter may have more pages, so it is put back.
        if (listView.getFooterViewsCount() == 0) listView.addFooterView(footerView);
        if (jsonList!=null && listAdapter!=null){
            jsonList.clear();
            listAdapter.notifyDataSetChanged();
        }
        syncThread = new StringSyncThread(handler,getRelUrl());
        syncThread.execute();
    }

    @Override
    public void onClick(View v) {
        // A footer tap fetches the current pageNo, which retries a failed page. While a request is
        // running it only shows a wait toast, and only if the fragment is still attached.
        if(!loading) {
            textView.setText(R.string.loading);
            loadDateMore();
        } else {
            if(isAdded()) Toast.makeText(getActivity(), R.string.loading_wait, Toast.LENGTH_SHORT).show();
        }
    }
}
