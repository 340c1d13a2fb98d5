/*
 * Builds the home page from a JSON response: the base list fragment delivers the text to
 * refreshListView, each entry of its data array becomes a BaseShelf with a layout type, and
 * PageViewCreator turns shelfList into views inside the conView container. onCreateView must run
 * before any response arrives, because conView and pageViewCreator are only set there. Each resume
 * rebuilds gl and calls initShelfType, so subclasses can override it to choose shelf layouts. A
 * swipe refresh empties and hides the container until the next successful response makes it
 * visible again.
 */
package com.solviro.reader.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.booklist.BookListActivity;
import com.solviro.reader.activity.booklist.BookMoreActivity;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.home.topAdvertise.TopAdvertiseFragment;
import com.solviro.reader.activity.home.views.PageViewCreator;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.FitViewPagerSwipRefreshLayout;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页 fragment model抽象出来
 */

public abstract class BaseHomeListFragment extends BaseNetListFragment implements ShelfViewCreator.ShelfViewClickListener {
    public BaseGenerateLayout gl;
    /**
     * Holds the generated shelf views; it is emptied and set to GONE on refresh, and set to
     * VISIBLE only by a response whose result flag is true.
     */
    private LinearLayout conView;// 其实是一个线性布局
    /**
     * Entry i overrides the layout of the shelf at JSON position i; shelves past the end of the
     * list keep their own layoutId unless it is unrecognized.
     */
    public List<ShelfViewCreator.EnumShelfLayoutType> shelfTypeList;
    public ShelfViewCreator.EnumShelfLayoutType defaultLayoutType = ShelfViewCreator.EnumShelfLayoutType.Layout_1;
    /**
     * Cleared and refilled in place, never reassigned; this same instance is handed to
     * PageViewCreator in onCreateView.
     */
    public List<BaseShelf> shelfList = new ArrayList<BaseShelf>();
    private PageViewCreator pageViewCreator;
    private View toolBar;
    private TopAdvertiseFragment topAdvertiseFragment;

    @Override
    public void onResume() {
        super.onResume();
        //初始化创建view
        gl = new BaseGenerateLayout(getActivity(), this);
        // Runs after gl is rebuilt on every resume, so a subclass override of initShelfType resets
        // the layout choices each time the fragment comes back.
        initShelfType();
    }

    //书架类型 每个子类实现调用的时候 通过设置 特定 的值 改变 展示的类型
    public void initShelfType() {
        // An empty list means no position overrides, so each shelf keeps its server layoutId
        // unless getEnum cannot map it.
        shelfTypeList = new ArrayList<ShelfViewCreator.EnumShelfLayoutType>();
        defaultLayoutType = ShelfViewCreator.EnumShelfLayoutType.Layout_1;
    }


    /**
     * message.obj must be the JSON text. Only a true "result" flag rebuilds the page and caches
     * the text; any other response leaves the old shelves and shows the error view instead.
     */
    @Override
    public boolean refreshListView(final Message message) {
        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
        String content = (String) message.obj;
        JSONObject contentObj = JsonUtil.getJSONObject(content);
        boolean result = false;

        if (JsonUtil.getBoolean(contentObj, "result")) {
            JSONArray ja = JsonUtil.getJSONArray(contentObj, "data");
            conView.setVisibility(View.VISIBLE);//可见
            // parseShelfListFromResult only appends, so without this clear a second response would
            // duplicate every shelf.
            if (shelfList != null) {
                shelfList.clear();//清空
            }
            createPage(ja);
            result = true;
            // The cache key comes from getRelUrl, which is null here unless a subclass overrides
            // it.
            if (isUseCache()) {
                StringHelper.saveCacheString(content, getRelUrl());//有缓存,存放
            }
        }
        if (errorView != null) {
            errorView.setVisibility(result ? View.INVISIBLE : View.VISIBLE);

        }
        return result;
    }

    /**
     * Subclasses return the relative request URL used as the cache key.
     */
    public String getRelUrl() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Both branches post their work 100 ms later on a Handler bound to the calling thread. When
     * offline, only a toast is shown and the spinner stops, so the current shelves stay on screen.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            if (!ReaderApplication.getInstance().isNetworkConnected()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.network_fail);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 100);
                return;
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadDataFromNet();
                        swipeRefreshLayout.setRefreshing(false);
                        // Old shelves are dropped only if they are showing; refreshListView makes
                        // the container visible again once the reload succeeds.
                        if (null!=conView&&conView.getVisibility() == View.VISIBLE) {
                            conView.removeAllViews();
                            conView.setVisibility(View.GONE);
                        }

                    }
                }, 100);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_recommend, container, false);
        swipeRefreshLayout = (FitViewPagerSwipRefreshLayout) view.findViewById(R.id.refreshable_view);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        }
        conView = (LinearLayout) view.findViewById(R.id.list_view);
        setLoadingView(view);
        errorView = (ErrorView) view.findViewById(R.id.error_view);
        // The fragment itself receives retry events from the error view.
        errorView.setListener(this);

        toolBar = (View) view.findViewById(R.id.toolbar);
        // The layout may have no toolbar; then no button handlers are set, and setToolBarHeight
        // still gets the null value.
        if (null != toolBar) {

            View searchBtn = (View) toolBar.findViewById(R.id.btn_toolbar_search);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipped when the fragment is detached, since getActivity would not give a
                    // usable context then.
                    if (BaseHomeListFragment.this.isAdded()) {
                        Intent intent = new Intent(getActivity(), SortActivity.class);
                        startActivity(intent);
                    }
                }

            });

            View library = toolBar.findViewById(R.id.btn_toolbar_library);
            library.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseHomeListFragment.this.isAdded()) {
                        Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
                        startActivity(intent);
                    }
                }
            });

        }

        setToolBarHeight(view, toolBar);

        // The creator is given the shelf list, the container and this fragment as click listener,
        // so it must be built after conView is looked up.
        pageViewCreator = new PageViewCreator(getActivity(), shelfList, conView, this);

        return view;
    }


    //解析书架列表,并按子类指定或默认的类型设置布局
    public void parseShelfListFromResult(JSONArray shelfJson) {
        // The index counts JSON positions, including null items that are skipped. Example: with
        // two listed types and four shelves, shelves 0 and 1 take the listed types, while shelves
        // 2 and 3 keep their layoutId, or take defaultLayoutType when getEnum returns null for it.
        int len = shelfJson.length();
        for (int i = 0; i < len; i++) {
            JSONObject itemJson = JsonUtil.getJSONObject(shelfJson, i);
            BaseShelf shelf = null;
            if (itemJson != null) {
                shelf = new BaseShelf(itemJson);
            }
            if (shelf != null) {
                if ((shelfTypeList != null) && (i < shelfTypeList.size())) {
                    shelf.layoutId = shelfTypeList.get(i).getValue();//使用子类指定的布局类型
                } else if (ShelfViewCreator.EnumShelfLayoutType.getEnum(shelf.layoutId) == null && (defaultLayoutType != null)) {//布局类型无法识别时
                    shelf.layoutId = defaultLayoutType.getValue();//使用默认布局
                }
                if (shelf != null) {
                    shelfList.add(shelf);

                }
            }
        }

    }


    /**
     * 生成页面
     */
    private void createPage(JSONArray json) {
        //条目的解析和保存
        parseShelfListFromResult(json);
        // Called only after parsing, so the creator sees the refilled shelfList.
        pageViewCreator.createView();
    }


    @Override
    public void onBookViewItemClick(Book book) {
        // Null books are ignored instead of opened.
        if (null != book) {
            openBook(book.bookId);
        }
    }

    @Override
    public void onMoreViewClick(BaseShelf shelf) {
        // Checks run in order: layout 7 always opens BookMoreActivity with a path built from the
        // shelf id, even when moreUrl is set; otherwise a non-empty moreUrl opens
        // BookListActivity, with "更多" used as the title when none is given.
        if (isAdded()) {
            String more = shelf.moreUrl;
            String title = shelf.shelfName;
            if (shelf.layoutId == 7) {
                String shelfIds = "/recommend/shelfs?shelfs=" + shelf.shelfId;
                Intent intent = new Intent(getActivity(), BookMoreActivity.class);
                intent.putExtra("bookListUrl", shelfIds);
                intent.putExtra("title", title);
                intent.putExtra("showTop", true);
                startActivity(intent);
            } else if (StringUtil.strNotNull(more)) {
                System.out.println("--->moreUrl=" + more);
                if (StringUtil.strNotNull(title) == false) {
                    title = "更多";
                }
                Intent intent = new Intent(getActivity(), BookListActivity.class);
                intent.putExtra("bookListUrl", more);
                intent.putExtra("title", title);
                intent.putExtra("showTop", true);
                startActivity(intent);
            } else {
                // With no moreUrl, only these three exact titles open the library with a filter
                // extra; any other title does nothing.
                if ("免费新作".equals(title)) {
                    Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
                    intent.putExtra("free", "true");
                    startActivity(intent);
                } else if ("VIP精品".equals(title)) {
                    Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
                    intent.putExtra("free", "false");
                    startActivity(intent);
                } else if ("完本佳作".equals(title)) {
                    Intent intent = new Intent(getActivity(), BookLibraryActivity.class);
                    intent.putExtra("finish", "true");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onOpenWebViewClick(String url) {
        // Passes the URL to the base class's showWeb.
        showWeb(url);
    }

    @Override
    public void onDowLoadApkViewClick(String url) {
        // Passes the URL to the base class's downLoadApk.
        downLoadApk(url);
    }

}
