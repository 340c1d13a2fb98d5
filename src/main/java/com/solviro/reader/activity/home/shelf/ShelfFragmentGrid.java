/*
 * Shows the user's book shelf as a three-column grid or a list in a RecyclerView, with a header of
 * recommended books fetched from the network, pull-to-refresh, and an edit mode for selecting,
 * dragging and deleting books. Every shelf reload goes through UpdateBookShelfTask, which queues
 * work on one background thread that hands the adapter rebuild to the UI thread, so reloads run
 * one at a time in the order requested. Most reloads are triggered by broadcasts: "mqtt_notify"
 * carries server messages and "local_notify" carries app events. Both receivers are registered in
 * onAttach and unregistered in onDestroy. Replies to StringSyncThread requests come back through
 * handleMessage, keyed by the WHAT_ codes. Deletion sends the first selected book to the server
 * alone. Only after that succeeds does it remove every selected book locally and send the rest.
 */
package com.solviro.reader.activity.home.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.MJPushUtil;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MyItemTouchHelperExtend;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the toolbar, empty page and popup menu buttons. It is also
 * the adapter's listener for taps, long presses and drag starts.
 */
public class ShelfFragmentGrid extends BaseFragment implements View.OnClickListener,
        ShelfBookAdapter.OnBookClickListener, ShelfBookAdapter.onBookLongClickListener,
        ShelfBookAdapter.OnStartDragListener {

    private static final String TAG = "ShelfFragmentGrid";

    /**
     * Message what codes are passed to each StringSyncThread and matched in handleMessage to tell
     * which request a reply belongs to.
     */
    private static final int WHAT_BOOK_DEL_FOLLOW = 4;// 从网络删除本书后回调

    private static final int WHAT_SHELF_FIRST_RECOMMEND = 7;// 书架推荐

    // -------------------------------------------------------------------------

    /**
     * Grid 方式显示
     */
    public static final int RECYCLER_MODEL_GRID = 2;

    /**
     * List 方式显示
     */
    public static final int RECYCLER_MODEL_LIST = 1;

    /**
     * RecyclerView , 显示方式的模式
     */
    private int recyclerModel = RECYCLER_MODEL_GRID;

    /**
     * Created in onCreate. Every full, add, empty or no-op reload is queued through it.
     */
    private UpdateBookShelfTask updateBookShelfTask;

    private SwipeRefreshLayout swipeRefreshLayout;// 下拉刷新控件

    ViewGroup rootView;// 根View，onCreateView中赋值
    private View toolBar;// 顶部标题菜单栏，查询界面等


    private View mEmptyView;// 空页面

    private View footerView;// 无限刷新时底部提示条

    private View loadingView;
    private View reloadView;// 重载框

    private RecyclerView recyclerView;

    /**
     * Cleared at the start of every reload task; the books actually on screen are held by
     * shelfBookAdapter.
     */
    private List<Book> bookList; // 数据库内所有的图书列表

    /**
     * Reused for every recommendation reply: getRecommendBookList clears and refills this same
     * list before it is handed to the adapter header.
     */
    private List<Book> recommendBookList = new ArrayList<Book>();

    private View emptyView;// 空视图


    private ShelfBookAdapter shelfBookAdapter;
    private MyItemTouchHelperExtend touchHelper;
    private ItemTouchHelper.Callback callback;

    /**
     * Set on every tap, whether or not edit mode is on.
     */
    private Book clickedBook; // 保存点击书籍的信息(sqlite内部属性)

    private StringSyncThread syncThreadDelBook;// 从网络删除一本书的线程

    private StringSyncThread shelfFirstRecommendSyncThread;// 书架推荐

    /**
     * True between openEditMode and exitEditMode. While true, taps toggle a book's check mark
     * instead of opening it, and pull-to-refresh is disabled.
     */
    private boolean isEditMode;// 编辑状态

    private PopupWindow popupShelfMenu;// 书架底部弹出菜单
    private RelativeLayout layout_delBook; // 删除图书菜单
    private ImageView imageView_delBook;// 删除图书菜单—图标
    private ImageView imageView_mode;// 布局模式切换图标
    private ImageView imageView_ok; // 确定图标
    private TextView textView_delBookCount;// 选中图书计数
    private AlertDialog.Builder dialogBuilder; // 删除图书弹框

    private Book bookToBeRemoved;// 待移除的书籍
    /**
     * Only used to pass TYPE_ALL to the first reload queued from onCreateView.
     */
    private int typeAll;

    /**
     * Number of checked books, recomputed from the adapter after each toggle and shown in the
     * popup as "(n)".
     */
    private int bookSelectCount = 0;

    // -------------------------------------------------------------------------
    // 删除进度

    private boolean isDelNetBookShelfCompleted = true;// 删除网络书架所有书籍是否完成，默认完成

    /**
     * Delay in milliseconds (60000, one minute) used by startBookDelResultThread.
     */
    private final int checkBookDelDelay = 60000;// 一分钟后检查图书删除结果

    /**
     * Holds the adapter's selected ids captured when a deletion starts. Its first element is sent
     * to the server alone, before the others.
     */
    private List<Integer> booksToBeDeletedIds;// 要删除的书本的ID

    /**
     * Collects ids whose delete reply reported success. It is cleared at the start of each
     * deletion run.
     */
    private List<Integer> booksDeletedIds;// 已经删除成功的书本

    /**
     * Collects ids whose delete reply reported failure. It is cleared together with
     * booksDeletedIds.
     */
    private List<Integer> booksDeleteFailedIds;// 已经删除失败的书本

    private final String NOT_LOGIN_CANT_DEL_BOOK = "您尚未登录";

    private final String NOT_LOGIN_PLEASE_LOGIN = "请先登录";

    /**
     * Set on the background thread when a reload task starts and cleared on the UI thread after
     * the adapter is updated. onCreateView skips its initial reload while it is set.
     */
    private boolean inTask = false;// 是否正在更新书架标志

    // -------------------------------------------------------------------------

    /**
     * 设置展示的模式
     *
     * @param model
     * @return 实际的设置值
     */
    public int setRecyclerModel(int model) {
        // Only the two known modes are stored. Any other value is reported back as
        // RECYCLER_MODEL_GRID; for example, setRecyclerModel(7) returns 2.
        switch (model) {
            case RECYCLER_MODEL_LIST:
                recyclerModel = RECYCLER_MODEL_LIST;
                break;
            case RECYCLER_MODEL_GRID:
                recyclerModel = RECYCLER_MODEL_GRID;
                break;
            default:
                // 默认值
                model = RECYCLER_MODEL_GRID;
                break;
        }
        return model;
    }

    // 来自服务器的消息
    private BroadcastReceiver mqttReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The server message JSON arrives in the "serverMsg" extra. A missing or empty extra
            // is ignored.
            String serverMsgStr = intent.getStringExtra("serverMsg");

            if (serverMsgStr != null && serverMsgStr.length() > 0) {
                ServerMsg serverMsg = ServerMsg.getServerMsg(serverMsgStr);
                JSONObject content = JsonUtil.getJSONObject(serverMsg
                        .getContent());
                // The book id is read for every message type but is only used by SHELF_DEL.
                int bookId = JsonUtil.getInt(content, "bookId");

                switch (serverMsg.getEnumMQTTType()) {
                    case SHELF_DEL:
                        // A server-side shelf deletion only removes the book from the adapter. The
                        // database is not touched here.
                        shelfBookAdapter.removeBook(bookId);
                        break;
                    case LOGOUT:
                        // A logout from the server triggers a full reload with the adapter cleared
                        // first.
                        reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                        break;

                    default:
                        break;
                }

            }
        }
    };

    // 来自本地的消息
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing "type" extra is read as 0 before being mapped to an enum value.
            EnumLocalTType localTType = EnumLocalTType.getEnum(intent
                    .getIntExtra("type", 0));
            switch (localTType) {
                case RELOAD_SHELF_FROM_DB:
                    // The reload is only queued, while the push tags are registered at once from
                    // the shelf books BookService returns.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                    MJPushUtil.registerBookTags(getActivity(),
                            BookService.listBookShelf());
                    break;
                case RELOAD_SHELF_NO_NEED:

                    // Queues a task that loads nothing and clears nothing. It still stops the
                    // refresh spinner, hides the loading view and rechecks the empty page.
                    reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_NONEED);

                    break;
                case SHELF_LOGOUT:// 退出重新加载

                    // Empties the adapter without reading the database, then removes all push
                    // tags.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);

                    MJPushUtil.cleanAllTags(getActivity());

                    break;
                case SHELF_SHOW_ADD:// 添加一本书后

                    // A missing bookId extra is read as 0 and is still passed on to the add task.
                    int bookId = intent.getIntExtra("bookId", 0);
                    addBookToShelf(UpdateBookShelfTask.TYPE_ADD, bookId);

                    break;
                case SHELF_SHOW_ADD_END:

                    // Only notifies the adapter that its data changed. No books are read or
                    // cleared.
                    reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_END);
                    MJPushUtil.registerBookTags(getActivity(),
                            BookService.listBookShelf());
                    break;
                case SHELF_SHOW_NO_UPDATE:

                    // Does the same work as a full reload.
                    shelfNoUpdateContent();

                    break;
                case SHELF_SHOW_EMPTY:

                    // Clears the adapter and registers the push tags for an empty shelf.
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);
                    MJPushUtil.registerNoBookTags(getActivity());

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The receivers are registered on the host activity, so onDestroy must unregister them
        // from that same activity.
        activity.registerReceiver(mqttReceiver, new IntentFilter("mqtt_notify"));
        activity.registerReceiver(localReceiver,
                new IntentFilter("local_notify"));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logd(TAG, "onCreate");
        bookList = new ArrayList<Book>();
        // The task must exist before any reload is requested. The recommendation request goes out
        // here, before the fragment's views are created.
        updateBookShelfTask = new UpdateBookShelfTask();
        loadRecommendShelfFromNet();

    }

    /**
     * 加载书架推荐数据
     */
    public void loadRecommendShelfFromNet() {
        System.out.println("ShelfFragmentGrid.loadRecommendShelfFromNet tester");
        // No request is made when SiteTypeUtil gives no recommendation URL, and the header then
        // stays as it is.
        String url = SiteTypeUtil.getShelfFirstRecommendUrl();
        if (StringUtil.strNotNull(url)) {
            shelfFirstRecommendSyncThread = new StringSyncThread(handler, url,
                    WHAT_SHELF_FIRST_RECOMMEND);
            shelfFirstRecommendSyncThread.execute();
        }
    }



    /**
     * Builds the view tree and restores the saved layout mode. It then wires the adapter, touch
     * helper and popup menu, and queues the first full reload unless a task is already running.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        LogUtil.logd(TAG, "onCreateView...");

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shelf,
                container, false);

        // 顶部标题框
        toolBar = rootView.findViewById(R.id.toolbar);
        // The toolbar is optional in the layout, so its search and library buttons are only wired
        // when it is present.
        if (toolBar != null) {
            // 查询框点击
            toolBar.findViewById(R.id.btn_toolbar_search).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(),
                                    SortActivity.class));
                        }
                    });

            // 书库图标
            toolBar.findViewById(R.id.btn_toolbar_library).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(),
                                    BookLibraryActivity.class));
                        }
                    });
        }

        setToolBarHeight(rootView, toolBar);
        loadingView = rootView.findViewById(R.id.loading_view);

        /** 无限滚动尾部引导信息 */
        footerView = inflater.inflate(R.layout.infinite_footer_view, null);

        mEmptyView = rootView.findViewById(R.id.empty_view);

        // 空页面跳转按钮
        final View emptyGoTo_Lib = rootView.findViewById(R.id.text_empty_goto);
        // The empty-page button opens SortActivity through onClick.
        if (emptyGoTo_Lib != null) {
            emptyGoTo_Lib.setOnClickListener(this);
        }

        // 切换重新加载布局
        reloadView = inflater.inflate(R.layout.shelf_reload, null);
        reloadView.setOnClickListener(this);
        // Added last, so it sits above the other children and fills the whole frame.
        rootView.addView(reloadView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        setLoadingView(rootView);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.layout_swipe);
        // 设置下拉刷新图标
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // 下拉刷新监听哦
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // Without a network connection the refresh is refused. The toast and the
                        // stop of the spinner are posted with a 400 ms delay instead of running at
                        // once.
                        if (!ReaderApplication.getInstance().isNetworkConnected()) {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    showToast(R.string.network_fail);
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }, 400);

                            // 无网络直接返回
                            return;
                        }

                        // A user who is not logged in gets the same treatment, with a login
                        // prompt.
                        if (!ReaderApplication.getInstance().userIsLogin()) {

                            new Handler().postDelayed(new Runnable() {
                                public void run() {

                                    showToast(NOT_LOGIN_PLEASE_LOGIN);
                                    swipeRefreshLayout.setRefreshing(false);

                                }
                            }, 400);

                            return;
                        }

                        // While a remote deletion run is unfinished, refresh is refused so the
                        // server shelf is not requested while books are still being removed.
                        if (!isDelNetBookShelfCompleted) {
                            LogUtil.logd(TAG, "---->删除网络书架没有完成，不再请求网络书架");
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }

                        // A refresh re-requests the recommendations and broadcasts a restart of
                        // the check task. The spinner is not stopped here; it stops when the next
                        // reload task finishes on the UI thread.
                        loadRecommendShelfFromNet();

                        LogUtil.logd(
                                TAG,
                                "---->书架刷新，发广播给HomeActivity的homeReceiver，操作 checkTask");
                        ReaderApplication.getInstance()
                                .sendRestartCheckTaskBroadCast(
                                        EnumServiceType.RESTART);

                    }
                });

        // Created before setRecyclerLayoutManager so that method can attach it to the
        // RecyclerView.
        shelfBookAdapter = new ShelfBookAdapter(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyler_shelf);

        // Restores the layout mode saved under "config_shelf_model", defaulting to grid.
        recyclerModel = ConfigService.getIntValue(
                "config_shelf_model",
                ShelfFragmentGrid.RECYCLER_MODEL_GRID);
        setRecyclerModel(recyclerModel);
        setRecyclerLayoutManager();

        // The touch helper is built now but only attached in openEditMode, so books can only be
        // dragged in edit mode.
        callback = new SimpleItemTouchHelperCallback(shelfBookAdapter,
                getActivity());
        touchHelper = new MyItemTouchHelperExtend(callback);
        shelfBookAdapter.setOnBookClickListener(this);
        shelfBookAdapter.setOnBookLongClickListener(this);
        shelfBookAdapter.setOnStartDragListener(this);

        // Set after setRecyclerLayoutManager, which installs its own animator in grid mode, so
        // this animator with zero change duration is the one kept. With zero duration,
        // notifyItemChanged on a check-mark toggle redraws the item without a cross-fade.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        recyclerView.getItemAnimator().setChangeDuration(0);

        // 首次加载重载
        if (!inTask) {
            // First load: queues a full reload that clears the adapter and reads the whole shelf
            // from the database.
            typeAll = UpdateBookShelfTask.TYPE_ALL;
            System.out
                    .println("--->onCreateView执行updateBookShelfTask.doTask(true, typeAll);");

            updateBookShelfTask.doTask(true, typeAll);
        }

        // 初始化操作菜单，编辑模式时显示
        LayoutInflater lay = LayoutInflater.from(getActivity());
        // The popup is inflated once and reused for every edit session.
        final View popView = lay.inflate(R.layout.popup_book_shelf_menu, null);

        layout_delBook = (RelativeLayout) popView
                .findViewById(R.id.layout_popup_book_shelf_del);
        layout_delBook.setOnClickListener(this);

        textView_delBookCount = (TextView) popView
                .findViewById(R.id.textView_popup_book_shelf_del_count);

        imageView_delBook = (ImageView) popView
                .findViewById(R.id.imageView_popup_book_shelf_del);

        imageView_mode = (ImageView) popView
                .findViewById(R.id.imageView_popup_book_shelf_mode);
        imageView_mode.setOnClickListener(this);

        imageView_ok = (ImageView) popView
                .findViewById(R.id.imageView_popup_book_shelf_ok);
        imageView_ok.setOnClickListener(this);

        // The popup spans the full width and wraps its height. It is shown at the bottom of
        // rootView on a long press.
        popupShelfMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // 底部弹出页面动画
        popupShelfMenu.setAnimationStyle(R.style.anim_bottom_popwindow);
        // The mode icon shows the mode the user can switch to, so grid mode shows the list icon
        // and list mode shows the grid icon.
        if (recyclerModel == RECYCLER_MODEL_GRID) {
            imageView_mode.setImageResource(R.drawable.selector_shelf_mode_list);
        } else {
            imageView_mode.setImageResource(R.drawable.selector_shelf_mode_grid);

        }

        return rootView;
    }

    /**
     * Expects the shape {result, data:[{items:[...]}]} and takes items only from the first element
     * of data. Items that fail to parse are skipped. Books for which BookService.getBook returns a
     * record are left out. Example: items with ids 5 and 9, where 9 is stored locally, give [5].
     */
    private List<Book> getRecommendBookList(String str) {
        if (recommendBookList == null) {
            recommendBookList = new ArrayList<Book>();
        }
        recommendBookList.clear();
        JSONObject json = JsonUtil.getJSONObject(str);
        if (json != null) {
            if (JsonUtil.getBoolean(json, "result")) {
                JSONArray data = JsonUtil.getJSONArray(json, "data");
                JSONObject subJson = null;
                if (data != null && data.length() > 0) {
                    try {
                        subJson = (JSONObject) data.get(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                JSONArray jsonItems = JsonUtil.getJSONArray(subJson, "items");
                if (jsonItems != null && jsonItems.length() > 0) {
                    for (int i = 0; i < jsonItems.length(); i++) {
                        try {
                            Object jsonObject = jsonItems.get(i);
                            Book book = parseJsonToBook((JSONObject) jsonObject);
                            System.out
                                    .println("ShelfFragmentGrid.getRecommendBookList"
                                            + book);
                            if (book != null) {
                                Book book1 = BookService.getBook(book
                                        .getBookId());
                                System.out
                                        .println("ShelfFragmentGrid.getRecommendBookList book is exists."
                                                + (book != null));
                                if (book1 == null) {
                                    recommendBookList.add(book);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return recommendBookList;
    }

    /**
     * Maps the item keys onto a Book. The "content" key fills the introduction, and the "finished"
     * boolean is stored as 1 or 0.
     */
    private Book parseJsonToBook(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        Book book = new Book();
        book.setBookId(JsonUtil.getInt(jsonObject, "bookId"));
        book.setIconUrlSmall(JsonUtil.getString(jsonObject, "iconUrlSmall"));
        book.setFinished(JsonUtil.getBoolean(jsonObject, "finished") ? 1 : 0);
        book.setBookName(JsonUtil.getString(jsonObject, "bookName"));
        book.setAuthorName(JsonUtil.getString(jsonObject, "authorName"));
        book.setIntroduce(JsonUtil.getString(jsonObject, "content"));
        return book;
    }

    /**
     * Grid mode uses three columns per row and list mode uses a vertical linear layout. Both
     * branches re-attach the same adapter and tell it which item layout to use, so the loaded
     * books survive a mode switch.
     */
    private void setRecyclerLayoutManager() {
        if (recyclerView != null) {
            if (recyclerModel == RECYCLER_MODEL_GRID) {
                // 书架默认展示
                GridLayoutManager gridLayoutManager = new GridLayoutManager(
                        getActivity(), 3);// 每行显示个数
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setAdapter(shelfBookAdapter);
                recyclerView.setHasFixedSize(true);
                // 设置item变化出现时动画
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                if (shelfBookAdapter != null) {
                    shelfBookAdapter.setIsGridView(true);
                }

            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(shelfBookAdapter);
                recyclerView.setHasFixedSize(true);
                if (shelfBookAdapter != null) {
                    shelfBookAdapter.setIsGridView(false);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page while editing exits edit mode, which also dismisses the bottom popup.
        if (isEditMode) {
            // 退出编辑模式
            exitEditMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAttach. Both receivers are removed from the same
        // activity.
        getActivity().unregisterReceiver(mqttReceiver);
        getActivity().unregisterReceiver(localReceiver);
    }

    /**
     * Reloads without a specific book; the book id 0 is ignored by every type except TYPE_ADD.
     */
    public void reloadShelfFromDB(boolean isClear, int type) {
        reloadShelfFromDB(isClear, type, 0);
    }

    public void reloadShelfFromDB(boolean isClear, int type, int bookId) {

        LogUtil.logd(
                TAG,
                String.format(
                        "重新加载书架，是否需要清空：%b，类型：%d，bookId=%d", isClear, type,
                        bookId));

        // Only queues the work and returns at once. The adapter changes later on the UI thread.
        updateBookShelfTask.doTask(isClear, type, bookId);

    }

    /**
     * Handles the replies of the StringSyncThread requests: msg.obj is the response text and
     * msg.what the request code.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 防止空指针，如在onDestroy时可能被调用
        if (onDestory)
            return false;

        String str = (String) msg.obj;
        LogUtil.logd("handleMessage", str);
        JSONObject json = JsonUtil.getJSONObject(str);

        // 是否用户没有登录的错误码
        if ("ac-62".equals(JsonUtil.getString(json, "code"))) {
            LogUtil.logd(TAG, "--->用户没有登录");
        }

        int bookId = 0;

        switch (msg.what) {

            case WHAT_SHELF_FIRST_RECOMMEND: {
                LogUtil.logd("WHAT_SHELF_FIRST_RECOMMEND", str);
                if (JsonUtil.getBoolean(json, "result")) {

                    // The adapter header is replaced even when the filtered list is empty. This
                    // happens, for example, when every recommended book is already stored locally.
                    List<Book> list = getRecommendBookList(str);

                    if (list != null) {
                        shelfBookAdapter.resetHeaderBook(list);
                    }
                }

            }
                break;
            // 删除图书返回
            case WHAT_BOOK_DEL_FOLLOW: {

                // The id of the deleted book is read from msg.arg1.
                bookId = msg.arg1;
                // If the user was logged out in the meantime, the run is marked complete so
                // refresh is not blocked, and nothing is removed locally.
                if (!ReaderApplication.getInstance().userIsLogin()) {
                    LogUtil.logd(TAG, "--->删除图书发现用户未登录");
                    showToast(NOT_LOGIN_CANT_DEL_BOOK);
                    isDelNetBookShelfCompleted = true;
                } else {

                    if (JsonUtil.getBoolean(json, "result")) {

                        booksDeletedIds.add(bookId);
                        LogUtil.logd(TAG, "--->删除图书成功:"
                                + booksDeletedIds.size() + "个" + ",bookId="
                                + bookId);

                        if (booksToBeDeletedIds.size() > 0) {

                            // 第一本删除成功后删除本地数据，并从网络删除其余图书
                            if (bookId == booksToBeDeletedIds.get(0)) {
                                delBooksFromDB(booksToBeDeletedIds);
                                delBooksFromNet_Rest(booksToBeDeletedIds);
                            }
                        }

                    } else {
                        booksDeleteFailedIds.add(bookId);
                        LogUtil.logd(TAG, "--->删除图书失败:"
                                + booksDeleteFailedIds.size() + "个" + ",bookId="
                                + bookId);
                    }

                    // 第一本失败时其余图书不再删除，否则等全部图书都有回复
                    if (booksDeletedIds.size() + booksDeleteFailedIds.size() == (booksDeletedIds
                            .isEmpty() ? 1 : booksToBeDeletedIds.size())) {

                        isDelNetBookShelfCompleted = true;
                        LogUtil.logd(TAG, "--->删除图书结束，成功:"
                                + booksDeletedIds.size() + "个");

                    }

                }

            }

                break;
        }

        return true;
    }

    /**
     * 去看书
     *
     * @param book
     */
    private void toRead(Book book) {
        if (getActivity() != null && book != null) {

            final int bookId = book.getBookId();

            Intent intent = new Intent(getActivity(), ReadActivity.class);
            intent.putExtra("book", book);
            intent.putExtra("bookId", bookId);
            getActivity().startActivity(intent);

            handler.postDelayed(new Runnable() {
                public void run() {
                    BookService.clearBookNotifyNum(bookId);
                    shelfBookAdapter.savePosition(bookId, Calendar
                            .getInstance().getTimeInMillis());
                    // 重新加载书架
                    reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
                }
            }, 600);

        }
    }

    @Override
    public void onBookClick(View view, Book book) {
        clickBook(view, book);
    }

    @Override
    public void onBookLongClick(View view, Book book) {
        if (!isEditMode) {
            openEditMode(book);
        }

        // The popup is shown only if it is not already visible, so repeated long presses do not
        // show it twice.
        if (isEditMode
                && (popupShelfMenu != null && !popupShelfMenu.isShowing())) {

            if (getActivity() != null) {
                popupShelfMenu
                        .showAtLocation(rootView, Gravity.BOTTOM, 0,
                                DensityUtil.dip2px(getActivity(), 0));
            }
        }

    }

    @Override
    public void onStartDrag(View v) {
        // Only logs the visible child count; the drag itself is run by the attached touch helper.
        int childCount = recyclerView.getChildCount();


        System.out.println("getChildCount = " +childCount);


    }

    /**
     * 自动刷新书架
     */
    private void autuRefreshShelf() {
        // Equivalent to reloadShelfFromDB(true, TYPE_ALL).
        updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
    }

    /**
     * 保持原位，不需要刷新
     */
    private void noNeedRefreshShelf() {
        // Runs a task that leaves the adapter as it is but still stops the spinner and rechecks
        // the empty page.
        updateBookShelfTask.doTask(false, UpdateBookShelfTask.TYPE_NONEED);
    }

    /**
     * 书架无更新内容
     */
    private void shelfNoUpdateContent() {
        updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
    }

    /**
     * 添加一本书到书架
     *
     * @param type
     * @param bookId
     */
    private void addBookToShelf(int type, int bookId) {

        // needClear is false so the books already shown stay and the new one is added to them.
        reloadShelfFromDB(false, type, bookId);
    }

    /**
     * Serialises shelf reloads. Each doTask queues a Runnable on one background thread, and that
     * Runnable posts the actual work to the UI thread and returns, so the thread only fixes the
     * order of requests. The database reads in loadDBShelf therefore run on the UI thread.
     */
    class UpdateBookShelfTask {

        /**
         * 全部重新加载
         */
        public static final int TYPE_ALL = 1;

        /**
         * 添加一本书
         */
        public static final int TYPE_ADD = 2;

        /**
         * 清空书架
         */
        public static final int TYPE_EMPTY = 3;

        /**
         * 无需刷新
         */
        public static final int TYPE_NONEED = 4;

        /**
         * 加载完毕
         */
        public static final int TYPE_END = 5;

        public static final int TYPE_ALL_CLEAR_NO_NOTIFY = 6;

        private ExecutorService singleThreadExecutor;

        public UpdateBookShelfTask() {
            singleThreadExecutor = Executors.newSingleThreadExecutor();

        }

        /**
         * Recreates the executor if the field is null, so doTask always has a queue to submit to.
         */
        private ExecutorService getSingleThreadExecutor() {
            if (singleThreadExecutor == null) {
                singleThreadExecutor = Executors.newSingleThreadExecutor();
            }

            return singleThreadExecutor;
        }

        public void doTask(final boolean needClear, final int type) {

            doTask(needClear, type, 0);

        }

        public void doTask(final boolean needClear, final int type,
                final int bookId) {

            ExecutorService singleThreadExecutor = getSingleThreadExecutor();

            singleThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    inTask = true;

                    // If the fragment has no activity when the task runs, the reload is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Runs for every type. The adapter itself is cleared only when
                                // needClear is set.
                                bookList.clear();
                                if (needClear) {
                                    shelfBookAdapter.clear();
                                }

                                // Each call takes exactly one branch by type. TYPE_NONEED and
                                // unknown types change nothing in the adapter.
                                if (TYPE_ADD == type) {
                                    LogUtil.logd(TAG, "adapter中添加一本书，bookId="
                                            + bookId);

                                    // The added book is read from the database by id, and the list
                                    // scrolls to the top.
                                    Book book = BookService.getBook(bookId);
                                    shelfBookAdapter.addBook(book);
                                    recyclerView.scrollToPosition(0);

                                } else if (TYPE_ALL == type) {
                                    loadDBShelf();

                                    if (dbList != null && dbList.size() > 0) {
                                        LogUtil.logd(
                                                TAG,
                                                "adapter中添加多本书，size="
                                                        + dbList.size());

                                        // Above Honeycomb the books are added in one call; on
                                        // older versions they are added one at a time in the same
                                        // order.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                            shelfBookAdapter.addAllBook(dbList);
                                        } else {
                                            for (Book book : dbList) {
                                                shelfBookAdapter.addBook(book);

                                            }
                                        }
                                    }

                                } else if (TYPE_EMPTY == type) {
                                    LogUtil.logd(TAG, "adapter清空");
                                    shelfBookAdapter.clear();
                                } else if (TYPE_END == type) {
                                    LogUtil.logd(TAG, "adapter数据处理完毕");
                                    shelfBookAdapter.notifyDataSetChanged();
                                } else if (TYPE_NONEED == type) {

                                }

                                // These steps run for every type: stop the spinner, hide the
                                // loading view, clear inTask, update the empty page and ask the
                                // application to check server messages.
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                if (loadingView != null) {
                                    loadingView.setVisibility(View.GONE);
                                }

                                inTask = false;

                                checkAdapterIsEmpty();

                                ReaderApplication.getInstance()
                                        .checkServerMsg();

                            }
                        });
                    }

                }
            });

        }

        /**
         * Written by loadDBShelf and read right after in the same UI-thread Runnable.
         */
        private List<Book> dbList;

        /**
         * Reads the shelf ordered by position. A book with position 0 or below gets its update
         * time as its position and is saved, and then the list is read again so it sorts in.
         * Example: a book with position 0 and update time 5000 is stored with position 5000.
         */
        private void loadDBShelf() {
            // 这里要按顺序读ShelfBookList，不先搞什么乱七八糟的

            dbList = BookService.listBookShelfOrderByPosition();

            System.out.println("--->首次从数据库查找书架数据，按顺序排");

            System.out.println("reloadShelfFromDB,shelfSize=" + dbList.size());

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean needRefreshBookPosition = false;

            for (int i = 0; i < dbList.size(); i++) {
                Book book = dbList.get(i);

                if (book.getPositionInShelf() <= 0) {
                    // 如果书籍的书架位置为0，或者位置是负数，就把书籍最后更新时间赋值于书籍在书架位置属性
                    book.setPositionInShelf(book.getUpdateTime());
                    BookService.addOrUpdateBook(book);

                    needRefreshBookPosition = true;

                    System.out.println("-->发现没有设置位置的书籍" + book.getBookId()
                            + "，并赋值" + book.getUpdateTime());

                }

            }

            if (needRefreshBookPosition) {

                System.out.println("--->重新从数据库查找书架数据，按顺序排");

                dbList = BookService.listBookShelfOrderByPosition();

            }

        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.text_empty_goto: {
                startActivity(new Intent(getActivity(), SortActivity.class));
            }

                break;
            case R.id.layout_popup_book_shelf_del: {

                // The delete button does nothing while no book is checked.
                bookSelectCount = shelfBookAdapter.getSelectedBooks().size();
                if (bookSelectCount > 0) {
                    if (getActivity() != null) {
                        // 弹框确定
                        dialogBuilder = new AlertDialog.Builder(getActivity());
                        dialogBuilder.setTitle("提示");
                        dialogBuilder.setMessage("您确定要删除这"
                                + bookSelectCount + "本图书吗?");
                        dialogBuilder.setPositiveButton("删除",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // delSelectedBooks runs first and captures the adapter's
                                        // selected ids while edit mode is still on. exitEditMode
                                        // then runs whether or not the deletion started.
                                        if (popupShelfMenu != null) {
                                            popupShelfMenu.dismiss();
                                        }
                                        delSelectedBooks();
                                        exitEditMode();
                                    }
                                });
                        dialogBuilder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // Cancelling leaves edit mode and the checked books as
                                        // they are.
                                        return;
                                    }
                                });
                        dialogBuilder.show();
                    }
                }
            }
                break;
            case R.id.imageView_popup_book_shelf_mode: {
                // Switches the mode, re-attaches the adapter, swaps the icon to the other mode and
                // saves the choice. The zero change duration is reapplied because grid mode
                // installs a fresh animator.
                if (recyclerModel == RECYCLER_MODEL_GRID) {
                    setRecyclerModel(RECYCLER_MODEL_LIST);
                    setRecyclerLayoutManager();
                    imageView_mode
                            .setImageResource(R.drawable.selector_shelf_mode_grid);
                    ConfigService.saveValue("config_shelf_model",
                            ShelfFragmentGrid.RECYCLER_MODEL_LIST);
                    if (recyclerView.getItemAnimator() != null) {
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    } else {
                        // 设置item变化出现时动画
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.getItemAnimator().setChangeDuration(0);

                    }

                } else {
                    setRecyclerModel(RECYCLER_MODEL_GRID);
                    setRecyclerLayoutManager();
                    imageView_mode
                            .setImageResource(R.drawable.selector_shelf_mode_list);
                    ConfigService.saveValue("config_shelf_model",
                            ShelfFragmentGrid.RECYCLER_MODEL_GRID);
                    if (recyclerView.getItemAnimator() != null) {
                        recyclerView.getItemAnimator().setChangeDuration(0);
                    } else {
                        // 设置item变化出现时动画
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.getItemAnimator().setChangeDuration(0);

                    }

                }
            }
                break;
            case R.id.imageView_popup_book_shelf_ok: {
                // The confirm icon only leaves edit mode and deletes nothing.
                exitEditMode();
            }
                break;

        }

    }

    /**
     * 删除所有选中的书籍菜单
     */
    private void delSelectedBooks() {
        // Deletion needs both a network connection and a logged-in user; otherwise a toast is
        // shown and nothing is deleted.
        if (ReaderApplication.getInstance().isNetworkConnected()) {
            if (ReaderApplication.getInstance().userIsLogin()) {

                booksToBeDeletedIds = shelfBookAdapter.getSelectedBookIds();

                delBooksFromNet(booksToBeDeletedIds);

            } else {
                LogUtil.logd(TAG, "用户未登录，不执行删除操作");
                showToast(NOT_LOGIN_CANT_DEL_BOOK);
            }
        } else {
            LogUtil.logd(TAG, "设备未联网，不执行删除操作");
            showToast(R.string.network_fail);
        }

    }

    /**
     * 从本地移除选中的书籍
     *
     * @param ids
     */
    private void delBooksFromDB(List<Integer> ids) {
        // Removes each id from the database and from the adapter, then shows or hides the empty
        // page.
        if (ids != null && ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                BookService.delBook(ids.get(i));
                shelfBookAdapter.removeBook(ids.get(i));
            }

            checkAdapterIsEmpty();

        }
    }

    /**
     * 从网络删除选中的书籍,ids 为空或者大小为0时不执行
     *
     * @param ids
     */
    private void delBooksFromNet(List<Integer> ids) {
        // Marks the run as in progress, resets both reply lists and sends only the first id. The
        // rest follow from handleMessage once the first succeeds.
        isDelNetBookShelfCompleted = false;

        if (booksDeletedIds == null) {
            booksDeletedIds = new ArrayList<Integer>();
        } else {
            booksDeletedIds.clear();
        }

        if (booksDeleteFailedIds == null) {
            booksDeleteFailedIds = new ArrayList<Integer>();
        } else {
            booksDeleteFailedIds.clear();
        }

        if (ids != null && ids.size() > 0) {
            delBooksFromNet_First(ids.get(0));

        }

    }

    /**
     * 首次删除图书
     *
     * @param bookId
     */
    private void delBooksFromNet_First(int bookId) {

        delBooksFromNet(bookId);

    }

    /**
     * 从第二本开始全部删除
     *
     * @param ids
     */
    private void delBooksFromNet_Rest(List<Integer> ids) {

        // Sends every id from index 1 on. A one-element list sends nothing more.
        if (ids != null && ids.size() > 1) {
            for (int i = 1; i < ids.size(); i++) {
                int bookId = ids.get(i);
                delBooksFromNet(bookId);
            }

        }
    }

    /**
     * 从网络删除一本书
     */
    private void delBooksFromNet(int bookId) {
        // Sends a follow request with add=false for the book. The reply arrives in handleMessage
        // as WHAT_BOOK_DEL_FOLLOW carrying this id.
        syncThreadDelBook = new StringSyncThread(handler, "/book/follow/"
                + bookId + "?add=false", WHAT_BOOK_DEL_FOLLOW, bookId);
        syncThreadDelBook.execute();
    }

    /**
     * 一分钟后检查图书删除结果
     */
    @SuppressWarnings("unused")
    private void startBookDelResultThread() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                while (booksDeletedIds.size() != booksDeletedIds.size()) {

                }

                LogUtil.logd(TAG, "--->图书全部删除成功：" + booksToBeDeletedIds.size());

            }
        }, checkBookDelDelay);

    }

    /**
     * 当用户点击返回键时的回调
     */
    public boolean onBack() {
        // Returns true when it used the back press to leave edit mode. False lets the activity
        // handle the press.
        if (onDestory) {
            return false;
        }

        if (isEditMode) {
            // 退出编辑模式
            exitEditMode();
            return true;
        }

        return false;
    }

    /**
     * 点击一本书去阅读，编辑模式下切换选中状态
     *
     * @param view
     * @param book
     */
    private void clickBook(View view, Book book) {

        // Outside edit mode a book with status -1 only shows a toast and a null book shows "not
        // exist". Any other book is opened in the reader.
        clickedBook = book;

        if (!isEditMode) {

            if (book != null) {
                if (book.getBookStatus() == -1) {
                    showToast(R.string.read_book_del);
                } else {
                    toRead(book);
                }
            } else {
                showToast(R.string.book_not_exist);
            }

        } else {
            int mPosition = shelfBookAdapter
                    .getPositionInList(book.getBookId());
            // Recommended books occupy the first getRecommmdBookSize positions and cannot be
            // checked. Example: with 3 header books, position 2 is ignored and position 3 is
            // toggled.
            if (mPosition >= shelfBookAdapter.getRecommmdBookSize()) {
                // 非推荐图书才可以操作
                boolean isChecked = shelfBookAdapter.getItem(mPosition)
                        .isChecked();
                shelfBookAdapter.getItem(mPosition).setChecked(!isChecked);
                shelfBookAdapter.notifyItemChanged(mPosition);
                bookSelectCount = shelfBookAdapter.getSelectedBooks().size();

                // The count label and the delete button's clickability follow the number of
                // checked books, so zero checked hides the count and disables delete.
                textView_delBookCount.setText("(" + bookSelectCount + ")");
                if (bookSelectCount > 0) {
                    layout_delBook.setClickable(true);
                    textView_delBookCount.setVisibility(View.VISIBLE);

                } else {
                    layout_delBook.setClickable(false);
                    textView_delBookCount.setVisibility(View.INVISIBLE);

                }
            } else {
                System.out.println("--->position=" + mPosition + " 是推荐图书，不处理");
            }

        }

    }

    /**
     * 打开编辑(长按触发此功能)
     *
     * @param book
     */
    public void openEditMode(Book book) {
        System.out.println("--->openEditMode");

        // Attaching the touch helper enables dragging, and the adapter is told to draw edit-mode
        // items.
        isEditMode = true;
        // 这里注册一个touchHelper，在触发编辑时可以长按拖动
        touchHelper.attachToRecyclerView(recyclerView);
        shelfBookAdapter.setIsEditMode(isEditMode);
        int position = shelfBookAdapter.getPositionInList(book.getBookId());
        // If the pressed book is not in the adapter, edit mode is still entered but no book is
        // checked.
        if (position >= 0) {
            // 在被选择的当前
            shelfBookAdapter.getItem(position).setChecked(true);
            shelfBookAdapter.notifyItemChanged(position);
            bookSelectCount = 1;

            // The count is recomputed from the adapter because other books may still be checked
            // from earlier.
            if (shelfBookAdapter.getSelectedBookIds() != null) {
                bookSelectCount = shelfBookAdapter.getSelectedBookIds().size();
            }

            layout_delBook.setClickable(true);
            textView_delBookCount.setVisibility(View.VISIBLE);

            textView_delBookCount.setText("(" + bookSelectCount + ")");

            swipeRefreshLayout.setEnabled(false);

        }
    }

    /**
     * 退出编辑模式
     */
    public void exitEditMode() {
        System.out.println("--->exitEditMode");
        // Redraws every item in normal mode, hides the popup and re-enables pull-to-refresh.
        isEditMode = false;
        shelfBookAdapter.setIsEditMode(isEditMode);
        shelfBookAdapter.notifyDataSetChanged();
        if (popupShelfMenu != null) {
            popupShelfMenu.dismiss();
        }
        swipeRefreshLayout.setEnabled(true);
    }

    private boolean needReload() {

        // The "config_shelf_reload" flag decides whether returning to this page reloads the shelf.
        return ConfigService.getBooleanValue("config_shelf_reload");
    }

    /**
     * 返回到书架页面，根据标志位判断是否重新加载
     */
    public void backToThis() {
        // Queues a full reload only when the flag is set; otherwise the shelf stays as it was.
        if (needReload()) {
            reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
        }
    }

    /**
     * 判断Adapter是否为空
     */
    private void checkAdapterIsEmpty() {
        // The empty page follows the adapter's total item count: it is shown at zero and hidden
        // otherwise.
        if (shelfBookAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
