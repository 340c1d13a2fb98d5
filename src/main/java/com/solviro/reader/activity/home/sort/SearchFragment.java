/*
 * Shows the search page below the search bar: a flow of past-query chips read from
 * SearchHistoryDao, a grid of hot books parsed from the shelf reply, and a list of results from
 * POST requests to the search endpoint. textChange and chip taps call getResult, which cancels the
 * previous request, bumps searchVersion and starts a new StringSyncThread on the shared handler.
 * handleMessage fills jsonList, which backs searchAdapter, and sends every other message id to the
 * hot-book parser. The host activity hears about history taps and list touches through the two
 * nested listener interfaces.
 */
package com.solviro.reader.activity.home.sort;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseHomeAdapter;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.home.HomeSearchAdapter;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.dao.SearchHistoryDao;
import com.solviro.reader.model.domain.SearchHistory;
import com.solviro.reader.model.service.SearchHistoryService;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends BaseNetListFragment implements AbsListView.OnScrollListener,
        View.OnTouchListener, View.OnClickListener {
    private static final int WHAT_SORT = 1;
    /**
     * Message id for search replies; handleMessage treats any other id as a hot-book reply.
     */
    private static final int WHAT_SEARCH_RESULT = 2;
    /**
     * Number of the newest search request. It rises on each getResult and on each reset in
     * textChange, and replies carrying a lower number in arg1 are ignored.
     */
    private int searchVersion;
    /**
     * The search request in flight. It is cancelled before a new one starts, when the query is
     * emptied, and in onDestroy.
     */
    private StringSyncThread searchThread;
    private TextView emptyView;
    private FlowLayout flowLayout;
    private LayoutInflater layoutInflater;
    private GridView gridViewHot;
    /**
     * Hot books shown by gridViewHot; handleMessage appends to this list and adapterHot reads from
     * it.
     */
    private List<Book> hotList = new ArrayList<Book>();
    private GridAdapterHot adapterHot;
    private OnClickSearchHistoryListener onClickSearchHistoryListener;
    private View searchInfoLayout;
    private BaseHomeAdapter searchAdapter;
    private TextView textView_cleanHistory;
    private TextView textView_noHistory;
    private OnlistViewTouchListener onlistViewTouchListener;

    public void setOnClickSearchHistoryListener(OnClickSearchHistoryListener onClickSearchHistoryListener) {
        this.onClickSearchHistoryListener = onClickSearchHistoryListener;
    }

    public void setOnlistViewTouchListener(OnlistViewTouchListener onlistViewTouchListener) {
        this.onlistViewTouchListener = onlistViewTouchListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built over the inherited jsonList, so results appear once jsonList is
        // changed and notifyDataSetChanged is called.
        searchAdapter = new HomeSearchAdapter(getActivity(), R.layout.home_list_book_item, R.layout.home_list_book_item_header, jsonList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, null);
        layoutInflater = LayoutInflater.from(getActivity());
        searchInfoLayout = rootView.findViewById(R.id.layout_search_info);

        flowLayout = (FlowLayout) searchInfoLayout.findViewById(R.id.flowLayout_search_history);

        listView = (ListView) rootView.findViewById(R.id.list_view);

        setListViewStyle(STYLE_LIGHT_BROWN);

        listView.setOnItemClickListener(this);
        listView.setAdapter(searchAdapter);
        listView.setOnScrollListener(this);
        // The touch listener lets the activity save the query when the user touches the results.
        // onTouch returns false, so scrolling and item clicks still work.
        listView.setOnTouchListener(this);

        gridViewHot = (GridView) rootView.findViewById(R.id.gridView_hot);
        adapterHot = new GridAdapterHot(getActivity(), hotList);
        gridViewHot.setAdapter(adapterHot);
        // The result list and the hot grid share one onItemClick, which tells them apart by the
        // parent view's type.
        gridViewHot.setOnItemClickListener(this);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        textView_noHistory = (TextView) rootView.findViewById(R.id.textView_no_search_history);
        textView_cleanHistory = (TextView) rootView.findViewById(R.id.textView_search_history_clean);
        textView_cleanHistory.setOnClickListener(this);
        setLoadingView(rootView);
        // History is drawn here, once flowLayout and both history labels exist. Any earlier call
        // to loadSearchHistory returns without effect, because flowLayout is still null then.
        loadSearchHistory();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending search so its reply does not arrive after the fragment is gone.
        cancelThread(searchThread);
    }


    @Override
    public String getRelUrl() {
        // The default branch of handleMessage caches the hot-book reply under this path.
        return "/recommend/shelfs?shelfs=homeSlider";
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
        // Messages that arrive after onDestory is set are left unhandled, and false is returned.
        if (!onDestory) {
            isHandled = true;
            disLoading();
            String content = (String) msg.obj;
            JSONObject json = JsonUtil.getJSONObject(content);
            switch (msg.what) {
                case WHAT_SEARCH_RESULT:
                    listView.setVisibility(View.VISIBLE);
                    // For example, typing "a" and then "ab" sends requests numbered 1 and 2. If
                    // the reply carrying 1 in arg1 arrives last, 1 < 2 and it is dropped, so older
                    // results never overwrite newer ones.
                    if (msg.arg1 >= searchVersion) {
                        if (JsonUtil.getBoolean(json, "result")) {
                            // The list is replaced rather than appended to, so each search shows
                            // only its own results. A missing or empty data array leaves the list
                            // empty and shows the no-book text.
                            jsonList.clear();
                            JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
                            if (jsonAry != null && jsonAry.length() > 0) {
                                for (int i = 0; i < jsonAry.length(); i++) {
                                    jsonList.add(JsonUtil.getJSONObject(jsonAry, i));
                                }
                            }
                            emptyView.setText(getString(R.string.no_book_found));
                            emptyView.setVisibility(searchAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                        } else {
                            // A reply whose result flag is false clears the old results and shows
                            // the query-error text.
                            jsonList.clear();
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(getString(R.string.query_book_error));
                        }
                        searchAdapter.notifyDataSetChanged();
                    } else {
                        // result of an outdated query
                        return false;
                    }
                    break;
                default: { //获取热门搜索
                    if (JsonUtil.getBoolean(json, "result")) {
                        System.out.println("---->热门搜索=" + content);
                        // The hot-book reply is cached under getRelUrl only when no cached string
                        // exists yet, so an existing entry is kept.
                        if (StringUtil.strIsNull(StringHelper.loadCacheString(getRelUrl())))
                            StringHelper.saveCacheString(content, getRelUrl());
                        JSONArray data = JsonUtil.getJSONArray(json, "data");
                        // Only the first shelf in data is read. Each non-null entry of its items
                        // array becomes a Book appended to hotList.
                        JSONObject jsonData = JsonUtil.getJSONObject(data, 0);
                        if (jsonData != null) {
                            JSONArray items = JsonUtil.getJSONArray(jsonData, "items");
                            if (items != null && items.length() > 0) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject book = JsonUtil.getJSONObject(items, i);
                                    if (book != null) {
                                        Book modelBook = new Book(book);
                                        hotList.add(modelBook);
                                    }

                                }
                                adapterHot.notifyDataSetChanged();
                            }
                        }
                    }
                }

                break;
            }
        }
        return isHandled;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//for ListView | GridView
        if (parent instanceof ListView) {
            // A result row takes its book id from the bookId field of the matching jsonList entry;
            // a hot-grid tap uses the Book held by adapterHot.
            int bookId = JsonUtil.getInt(jsonList.get(position), "bookId");
            openBook(bookId);
        } else if (parent instanceof GridView) {
            Book book = adapterHot.getItem(position);
                if (book != null){
                    openBook(book.bookId);
                }
        }
    }

    private void getResult(String searchWord) {
        // Any running search is replaced: the old thread is cancelled, the version rises, and the
        // new thread carries that version so handleMessage can tell its reply from older ones. The
        // query is posted as queryString, with the page size of 20 fixed in the path.
        cancelThread(searchThread);
        searchVersion++;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("queryString", searchWord);
        searchThread = new StringSyncThread(handler, "/search?pageSize=20", WHAT_SEARCH_RESULT, searchVersion, params);
        searchThread.execute(EnumMethodType.POST);
    }

    public void loadSearchHistory() {
        // The chips are rebuilt from scratch on each call. All views are removed, one chip is
        // inflated per non-null entry in the order the DAO returns them, and the no-history and
        // clean labels swap visibility depending on whether any entries exist.
        if (flowLayout != null) {
            flowLayout.removeAllViews();
            List<SearchHistory> searchHistoryList = SearchHistoryDao.listSearchHistory();
            if (searchHistoryList != null && searchHistoryList.size() > 0) {
                textView_noHistory.setVisibility(View.INVISIBLE);
                textView_cleanHistory.setVisibility(View.VISIBLE);
                for (int i = 0; i < searchHistoryList.size(); i++) {
                    final SearchHistory history = searchHistoryList.get(i);
                    if (history != null) {
                        View view = layoutInflater.inflate(R.layout.list_item_search_history, null);
                        TextView textView = (TextView) view.findViewById(R.id.textView);
                        textView.setText(history.getSearchName());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With SearchActivity as the listener, its setText already fires
                                // textChange and starts a search. The getResult call below cancels
                                // that search and bumps the version, so only this request's reply
                                // is shown. The entry is then saved again and the chips are
                                // redrawn.
                                String searchStr = history.getSearchName();
                                if (onClickSearchHistoryListener != null) {
                                    onClickSearchHistoryListener.clickSearchHistory(searchStr);
                                }
                                getResult(searchStr);
                                SearchHistoryService.addOrUpdateSearchHistory(searchStr);
                                loadSearchHistory();
                            }
                        });
                        flowLayout.addView(view);
                    }
                }
            } else {
                textView_noHistory.setVisibility(View.VISIBLE);
                textView_cleanHistory.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void textChange(String searchStr) {
        if (listView != null) {
            // Any non-empty string, even spaces only, starts a search. An empty string hides the
            // list and the empty view, cancels the search and bumps searchVersion so a reply
            // already on its way counts as outdated, then clears the results.
            if (searchStr.length() > 0) {
                listView.setVisibility(View.VISIBLE);
                getResult(searchStr);
            } else {
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                cancelThread(searchThread);
                ++searchVersion;
                jsonList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    public interface OnClickSearchHistoryListener {
        void clickSearchHistory(String searchStr);
    }

    public interface OnlistViewTouchListener {
        void touchListView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The host is notified only on ACTION_DOWN, which happens once at the start of each
        // gesture. Returning false keeps the list's own touch handling.
        if(event.getAction()== MotionEvent.ACTION_DOWN&&onlistViewTouchListener!=null){
            onlistViewTouchListener.touchListView();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_search_history_clean:
                // The chip flow is emptied and all stored entries are deleted directly, without
                // calling loadSearchHistory; the labels are then set as for an empty history.
                flowLayout.removeAllViews();
                SearchHistoryService.delSearchHistoryAll();
                textView_noHistory.setVisibility(View.VISIBLE);
                textView_cleanHistory.setVisibility(View.INVISIBLE);
                break;
        }
    }

}
