/*
 * Shows one book's detail screen, built from the JSON cached under "/book/<id>" plus the Book
 * passed in the activity intent. onCreate loads that cache and creates the list adapter.
 * onActivityCreated splits the JSON into the author's other works, shown as list rows, and
 * recommendations, shown in a grid pager in the header, then renderView fills the header. Follow
 * and unfollow requests run on StringSyncThread, and their results come back to handleMessage by
 * what code. handleMessage updates the local shelf through BookService and broadcasts
 * "local_notify". The follow and read button labels are recomputed from local BookService and
 * BookmarkService data in onStart and after each follow result.
 */
package com.solviro.reader.activity.bookdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseNetListFragment;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.activity.chapterlist.ChapterListActivity;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.application.thirdpart.iml.ShareBookListener;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.ShareBookView;
import com.solviro.reader.view.SinaWeiboShareBookDialog;
import com.solviro.reader.widget.BookGridViewPager;
import com.solviro.reader.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍详情界面
 */
public class BookDetailFragment extends BaseNetListFragment implements
        View.OnClickListener, DialogInterface.OnCancelListener,
        SinaWeiboShareBookDialog.ISinaWeiBoShareBookListener,
        BaseOpenBookFragment.OnLoadingNetDataCompleteListener,
        BaseOpenBookFragment.OnLoadingNetDataStartListener {
    private final static String TAG = "BookDetailFragment";
    /**
     * Message what codes. Codes 1 to 3 tag the follow, vote and unfollow results that
     * handleMessage switches on. Code 11 makes handleMessage only dismiss pd and return.
     */
    private static final int WHAT_BOOK_FOLLOW = 1;
    private static final int WHAT_BOOK_VOTE = 2;
    private static final int WHAT_BOOK_DEL_FOLLOW = 3;
    private static final int WHAT_SHOW_PROGRESS = 10;
    private static final int WHAT_HIDE_PROGRESS = 11;


    private String bookName;
    private int bookId;
    private int authorId; // 书的作者id
    /**
     * Book from the intent extra "book". While it is null, getUrl returns null, setFollowStatus
     * does nothing, and onClick ignores every click.
     */
    private Book book;
    private ImageView pic;
    /**
     * Small cover URL, set by renderView from "iconUrlSmall".
     */
    private String s_picUrl;
    private DisplayImageOptions imageLoaderOption;
    /**
     * Cached detail JSON. Its "book" object feeds the header and sharing, "others" feeds
     * otherJsonList, and "data" feeds recommandJsonList. Its string form is passed to the reader
     * and chapter-list screens.
     */
    private JSONObject bookJson;
    private View bookHeader;
    /**
     * Taken from "lastReadPosition" of the cached book object.
     */
    private int chapterIdNet;
    /**
     * Progress dialog for the current follow or unfollow request. handleMessage dismisses it
     * before any other check except the destroyed check.
     */
    private ProgressDialog pd;
    /**
     * Both request threads are cancelled in onDestroy so results do not arrive after the fragment
     * is gone.
     */
    private StringSyncThread followSyncThread;
    private StringSyncThread delFollowSyncThread;
    private PopupWindow sharePopupWindow;
    // 是否主动取消
    private boolean cancel;
    /**
     * Id recorded before an unfollow request, so a successful WHAT_BOOK_DEL_FOLLOW result deletes
     * exactly that book from the local shelf.
     */
    private int bookIdToBeRemoved;
    private final int MAX_INTRO_LINE_COUNT = 4;
    private View rootView;
    private View bgView;
    /**
     * Entries of the "data" array, handed to the header's BookGridViewPager in renderView.
     */
    private List<JSONObject> recommandJsonList = new ArrayList<JSONObject>();
    /**
     * Rows for BookDetailAdapter: a synthetic header row followed by the "others" entries. The
     * adapter holds this same list, which is filled after the adapter is created but before it is
     * attached.
     */
    private List<JSONObject> otherJsonList = new ArrayList<JSONObject>();
    private View recommendTitle;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            // Reading the intent first matters because getUrl, and so the cache key on the next
            // line, depends on book.
            book = (Book) getActivity().getIntent().getSerializableExtra("book");
        }

        // Loads the JSON saved for "/book/<id>" from the cache. If book is null the key is null
        // too.
        String str = StringHelper.loadCacheString(getUrl(), false);
        bookJson = JsonUtil.getJSONObject(str);
        JSONObject json_book_ifo = JsonUtil.getJSONObject(bookJson, "book");
        chapterIdNet = JsonUtil.getInt(json_book_ifo, "lastReadPosition");
        // Ids from the intent Book take priority; the cached "book" object is the fallback.
        // authorId must be known here because the adapter is built with it.
        if (book != null) {
            bookId = book.getBookId();
            authorId = book.getAuthorId();
        } else {
            bookId = JsonUtil.getInt(json_book_ifo, "bookId");
            authorId = JsonUtil.getInt(json_book_ifo, "authorId");
        }

        if (getActivity() != null) {
            // The adapter is given the still-empty otherJsonList by reference; onActivityCreated
            // fills it before setAdapter.
            listAdapter = new BookDetailAdapter(getActivity(), otherJsonList,
                    authorId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_detail, container,
                false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        rootView.findViewById(R.id.img_toolbar_back).setOnClickListener(this);
        rootView.findViewById(R.id.detail_share_btn).setOnClickListener(this);
        // setListViewStyle and setToolBarHeight come from the base fragment; this call applies its
        // white list style.
        setListViewStyle(STYLE_WHITE);
        View toolBar = rootView.findViewById(R.id.toolbar);
        setToolBarHeight(rootView, toolBar);

        bookHeader = inflater.inflate(R.layout.book_detail_header, null);
        bookHeader.findViewById(R.id.read_button).setOnClickListener(this);
        bookHeader.findViewById(R.id.follow_button).setOnClickListener(this);
        bookHeader.findViewById(R.id.book_chapter_list).setOnClickListener(
                this);
        // Added as an unselectable header, so it occupies list position 0, which onItemClick
        // skips.
        listView.addHeaderView(bookHeader, null, false);
        ShareBookView shareBookView = new ShareBookView(getActivity());
        // The share listener receives the cached "book" JSON object, so sharing works from cached
        // data.
        shareBookView.setListener(new ShareBookListener(getActivity(), JsonUtil
                .getJSONObject(bookJson, "book")));
        sharePopupWindow = new PopupWindow(shareBookView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background drawable is what lets this PopupWindow close on an outside touch
        // together with setOutsideTouchable.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.setOutsideTouchable(true);
        sharePopupWindow.setFocusable(true);
        sharePopupWindow.setAnimationStyle(R.style.BookShareBottomBarAnim);
        View btn_cancel = shareBookView
                .findViewById(R.id.btn_share_cancel);
        // The cancel button inside the popup is routed to onClick, which dismisses the popup only
        // while it is showing.
        btn_cancel.setOnClickListener(this);
        setLoadingView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JSONObject json = bookJson;

        // When "others" is non-empty, a synthetic row marked "header" = true and titled "author's
        // other works" goes first. For example, 3 others give 4 rows, and row 0 is skipped by
        // onItemClick.
        JSONArray othersAry = JsonUtil.getJSONArray(json, "others");
        if (othersAry != null && othersAry.length() > 0) {
            JSONObject jsonHeader = new JSONObject();
            JsonUtil.put(jsonHeader, "name", "作者其他作品");
            JsonUtil.put(jsonHeader, "header", true);
            otherJsonList.add(jsonHeader);
            for (int i = 0; i < othersAry.length(); i++) {
                otherJsonList.add(JsonUtil.getJSONObject(othersAry, i));
            }
        }

        // The recommendations are only collected here; renderView passes them to the grid pager.
        JSONArray jsonAry = JsonUtil.getJSONArray(json, "data");
        if (jsonAry != null && jsonAry.length() > 0) {
            for (int i = 0; i < jsonAry.length(); i++) {
                recommandJsonList.add(JsonUtil.getJSONObject(jsonAry, i));
            }
        }

        listView.setVisibility(View.VISIBLE);
        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }
        // This local bookJson shadows the field and holds only the "book" sub-object. The header
        // is rendered only when that object exists.
        JSONObject bookJson = JsonUtil.getJSONObject(json, "book");
        if (bookJson != null) {
            LogUtil.logd(TAG, "bookJson=" + bookJson);
            renderView(bookJson);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-run on every start so the labels reflect shelf and bookmark changes made on other
        // screens, such as after reading or logging in.
        setFollowStatus();
        setReadStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 处理同步线程
        cancelThread(followSyncThread);
        cancelThread(delFollowSyncThread);
    }

    /**
     * 渲染页面
     *
     * @param data json对象
     */
    public void renderView(JSONObject data) {
        View finishImg = bookHeader.findViewById(R.id.img_book_finish);
        View progressImg = bookHeader.findViewById(R.id.img_book_progress);
        TextView name = (TextView) bookHeader.findViewById(R.id.book_name);
        TextView author = (TextView) bookHeader
                .findViewById(R.id.author_name);
        TextView sort = (TextView) bookHeader
                .findViewById(R.id.book_info_sort);
        TextView words = (TextView) bookHeader
                .findViewById(R.id.book_info_word_count);
        TextView click = (TextView) bookHeader
                .findViewById(R.id.book_info_click_count);
        TextView fans = (TextView) bookHeader
                .findViewById(R.id.book_info_fans_count);
        TextView view = (TextView) bookHeader
                .findViewById(R.id.read_button);
        ImageView xianmian = (ImageView) bookHeader
                .findViewById(R.id.imageView_xianmian);
        ExpandableTextView et_intro = (ExpandableTextView) bookHeader
                .findViewById(R.id.expand_text_view_intro);

        pic = (ImageView) bookHeader.findViewById(R.id.imgView);
        bgView = rootView.findViewById(R.id.img_header_bg);

        String s_name = JsonUtil.getString(data, "name");
        String s_author = JsonUtil.getString(data, "author");
        String s_words = JsonUtil.getString(data, "words");
        String s_follower = JsonUtil.getString(data, "followerCount");
        String s_dianji = JsonUtil.getString(data, "dianjiNum");
        String s_sort = JsonUtil.getString(data, "sort");
        String s_intro = JsonUtil.getString(data, "introduce").trim();
        s_picUrl = JsonUtil.getString(data, "iconUrlSmall");
        boolean xianMian = JsonUtil.getBoolean(data, "xianMian");
        // Only "finished" == 1 counts as finished. Any other value, including a missing key, shows
        // the in-progress badge instead.
        boolean isFinished = JsonUtil.getInt(data, "finished") == 1 ? true : false;
        if (isFinished) {
            finishImg.setVisibility(View.VISIBLE);
            progressImg.setVisibility(View.GONE);
        } else {
            finishImg.setVisibility(View.GONE);
            progressImg.setVisibility(View.VISIBLE);
        }

        //保存对象
        bookName = s_name;
        name.setText(s_name);
        this.getActivity().setTitle(s_name);

        if (xianMian) {
            xianmian.setVisibility(View.VISIBLE);
        } else {
            xianmian.setVisibility(View.INVISIBLE);
        }
        author.setText(s_author);
        // The category value is colored with the theme color string, by wrapping it in an HTML
        // font tag parsed by Html.fromHtml.
        sort.setText(Html.fromHtml("类别：<font color='"
                + getActivity().getString(R.string.theme_color_base)
                + "'>"
                + s_sort
                + "</font>"));

        words.setText("字数：" + s_words + "字");
        click.setText("点击：" + s_dianji + "次");
        fans.setText("书迷：" + s_follower + "人");
        et_intro.setText(s_intro);

        // Overwrites bookId with the id from the JSON. setReadStatus looks up bookmarks by this
        // field.
        bookId = JsonUtil.getInt(data, "bookId");
        // The cover is loaded only when the application allows images. The listener's callbacks
        // are all empty, so load failures leave the ImageView unchanged.
        if(ReaderApplication.getInstance().showImage()){
            ImageLoader.getInstance().displayImage(s_picUrl,pic,new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        BookGridViewPager viewPager = (BookGridViewPager) bookHeader.findViewById(R.id.book_detail_grid_viewpager);
        viewPager.setDataJson(recommandJsonList);
        // This fragment is the pager's start and complete listener, so the pager's loading shows
        // and hides this screen's loading view through onLoadingStart and onLoadingComplete.
        viewPager.setOnCompleteListener(this);
        viewPager.setTitle("精品推荐");
        viewPager.setOnStartListener(this);
        setFollowStatus();
    }

    /**
     * Switches the read button to "continue reading" when a local bookmark exists for bookId. The
     * label is never switched back here.
     */
    private void setReadStatus() {
        TextView read = (TextView) bookHeader.findViewById(R.id.read_button);
        if (read != null) {
            // 已有书签时显示继续阅读
            Bookmark bookMark = BookmarkService.getBookmark(bookId);
            if (bookMark != null) {
                read.setText("继续阅读");
            }
        }
    }

    /**
     * The book counts as followed exactly when BookService has a local copy of it. The local
     * variables shadow the fields, so the field book is only used for its id.
     */
    private void setFollowStatus() {
        TextView follow = (TextView) bookHeader.findViewById(R.id.follow_button);
        if (follow != null && book != null) {
            int bookId = book.getBookId();
            Book book = BookService.getBook(bookId);
            follow.setSelected(book != null ? true : false);
            follow.setText(book != null ? "已追" : "追书");
        }
    }

    /**
     * Checks run in this order: stop if destroyed, always dismiss pd, then stop if the user
     * cancelled or the message is WHAT_HIDE_PROGRESS. Returns true only when the result was
     * processed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        if (onDestory) {
            return flag;
        }
        if (pd != null) {
            pd.dismiss();
        }
        if (cancel) {
            return flag;
        }
        if (msg.what == WHAT_HIDE_PROGRESS) {
            return flag;
        }
        // Every request result arrives as the response string in msg.obj and is parsed as JSON.
        String str = (String) msg.obj;
        LogUtil.logd("message", str);
        JSONObject json = JsonUtil.getJSONObject(str);
        switch (msg.what) {
            // On success, "data" becomes a Book stamped with the current time in milliseconds as
            // positionInShelf and saved locally. A SHELF_SHOW_ADD broadcast is then sent, only
            // while attached because getActivity may be null.
            case WHAT_BOOK_FOLLOW:
                if (JsonUtil.getBoolean(json, "result")) {
                    JSONObject data = JsonUtil.getJSONObject(json, "data");
                    Book book = BookService.getBook(data);
                    if (book != null) {
                        book.setPositionInShelf(Calendar.getInstance()
                                .getTimeInMillis());
                        BookService.addOrUpdateBook(book);
                        Intent intent = new Intent("local_notify");
                        intent.putExtra("bookId", book.getBookId());
                        intent.putExtra("type",
                                EnumLocalTType.SHELF_SHOW_ADD.getValue());
                        if (isAdded()) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                } else {
                    String message = JsonUtil.getString(json, "message");
                    // A missing server message falls back to "favoriting failed".
                    if (StringUtil.strIsNull(message)) {
                        message = "收藏失败";
                    }
                    showToast(message);
                }
                // Runs for success and failure alike, so the button always matches the local
                // shelf.
                setFollowStatus();
                break;

            // The local delete and the RELOAD_SHELF_FROM_DB broadcast happen only when "result" is
            // true. A failed unfollow leaves everything unchanged and shows nothing.
            case WHAT_BOOK_DEL_FOLLOW:
                if (JsonUtil.getBoolean(json, "result")) {
                    BookService.delBook(bookIdToBeRemoved);
                    Intent intent = new Intent("local_notify");
                    intent.putExtra("type",
                            EnumLocalTType.RELOAD_SHELF_FROM_DB.getValue());
                    if (isAdded()) {
                        getActivity().sendBroadcast(intent);
                    }
                    setFollowStatus();
                }
                break;
            // msg.arg1 is the id of a header view whose child tagged "numTxt" receives the
            // server's message text. The cached detail JSON is then deleted so the next load
            // refetches current counts.
            case WHAT_BOOK_VOTE:
                String text = JsonUtil.getString(json, "message");
                if (JsonUtil.getBoolean(json, "result")) {
                    TextView txtView = (TextView) bookHeader.findViewById(msg.arg1)
                            .findViewWithTag("numTxt");
                    if (txtView != null) {
                        txtView.setText(text);
                    }
                    showToast("投票成功");
                    StringHelper.deleteCache(getUrl());
                } else {
                    if (StringUtil.strIsNull(text)) {
                        text = "操作失败，请稍后重试";
                    }
                    if (isAdded()) {
                        showToast(text);
                    }
                }
                break;
            default:
                break;
        }
        flag = true;
        return flag;
    }

    /**
     * Cache key for this book. For example, id 42 gives "/book/42". Returns null without an intent
     * Book.
     */
    private String getUrl() {
        if (book != null) {
            return "/book/" + book.getBookId();
        }
        return null;
    }

    @Override
    public String getRelUrl() {
        return null;
    }

    @Override
    public boolean isUseCache() {
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header view.
        if (position == 0) {
            return;
        }
        if (listAdapter != null) {
            // Converts a list position to an adapter index. For example, a click at position 2
            // with one header reads adapter item 1. Synthetic section rows carry "header" and open
            // nothing.
            position -= listView.getHeaderViewsCount();
            JSONObject json;
            json = (JSONObject) listAdapter.getItem(position);
            if (json == null) {
                return;
            }
            if (JsonUtil.getBoolean((JSONObject) listAdapter.getItem(position), "header")) {
                return;
            }
            openBook(JsonUtil.getInt(json, "bookId"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every button needs the intent Book, and startActivity needs an attached fragment.
        if (book == null || !isAdded()) {
            return;
        }
        int bookId = book.getBookId();
        int viewId = v.getId();

        // The follow button toggles: bookFollow decides between follow and unfollow from the local
        // shelf.
        if (v.getId() == R.id.follow_button) {
            bookFollow(bookId);
        } else if (v.getId() == R.id.read_button) {
            toRead(book);
        } else if (v.getId() == R.id.book_chapter_list) {
            // 跳转到章节列表
            Intent intent = new Intent(getActivity(),
                    ChapterListActivity.class);
            intent.putExtra("bookName", bookName);
            intent.putExtra("bookId", bookId);
            intent.putExtra("book", book);
            if (bookJson != null) {
                intent.putExtra("bookJsonStr", bookJson.toString());
            }
            startActivity(intent);
        } else if (v.getId() == R.id.img_toolbar_back) {
            getActivity().finish();
        } else if (viewId == R.id.detail_share_btn) {
            showShareBookBottomBar();
        } else if (viewId == R.id.btn_share_cancel && sharePopupWindow != null
                && sharePopupWindow.isShowing()) {

            sharePopupWindow.dismiss();
        }

    }

    // 追书
    private void bookFollow(int bookId) {
        // Requires login. A book absent from the local shelf is followed through
        // "/book/follow/<id>", and one present is unfollowed through the same path with
        // "?add=false". Each result comes back to handleMessage under its what code.
        if (isAdded()) {

            if (!isLogin()) {
                showToast("请先登录");
                forceLogOutAndToLogin();
                return;
            }

            Book book = BookService.getBook(bookId);
            if (book == null) { // 加入收藏
                // 网络可用时才请求
                if (ReaderApplication.getInstance().isNetworkConnected()) {
                    if (getActivity() != null) {
                        pd = ProgressDialog.show(getActivity(),
                                getString(R.string.dialog_title),
                                getString(R.string.follow_waiting), true, true);
                    }
                    // Any earlier follow request is cancelled before a new thread replaces the
                    // field.
                    cancelThread(followSyncThread);
                    followSyncThread = new StringSyncThread(handler,
                            "/book/follow/" + bookId, WHAT_BOOK_FOLLOW);
                    followSyncThread.execute();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.network_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                bookIdToBeRemoved = bookId;
                if (getActivity() != null) {
                    pd = ProgressDialog.show(getActivity(),
                            getString(R.string.dialog_title),
                            getString(R.string.del_follow_waiting), true, true);
                }
                delFollowSyncThread = new StringSyncThread(handler,
                        "/book/follow/" + bookId + "?add=false",
                        WHAT_BOOK_DEL_FOLLOW);
                delFollowSyncThread.execute();
            }
        }
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    /**
     * 显示分享书籍栏
     */
    public void showShareBookBottomBar() {
        // Shows the share popup at the bottom of the activity window, anchored on its decor view.
        LogUtil.logd(TAG, "showShareBookBottomBar");
        if (getActivity() != null)
            sharePopupWindow.showAtLocation(getActivity().getWindow()
                    .getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel = true;
    }

    @Override
    public void onSinaWeiboShareBookDialogclose() {

    }

    /**
     * Opens the reader with the book id, name, Book and, if present, the cached JSON string.
     */
    private void toRead(Book book) {
        if (isAdded() && book != null) {
            Intent intent = new Intent(getActivity(), ReadActivity.class);
            intent.putExtra("bookId", book.getBookId());
            intent.putExtra("bookName", bookName);
            if (bookJson != null) {
                intent.putExtra("bookJsonStr", bookJson.toString());
            }
            intent.putExtra("book", book);
            getActivity().startActivity(intent);
        }
    }


    /**
     * Built once on first use and reused from imageLoaderOption: the default cover serves as stub,
     * empty-URI and failure image, with RGB_565 bitmaps cached in memory and on disc.
     */
    private DisplayImageOptions getImageLoaderOtion() {
        if (imageLoaderOption == null) {
            imageLoaderOption = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.default_cover)
                    .showImageForEmptyUri(R.drawable.default_cover)
                    .imageScaleType(ImageScaleType.NONE)
                    .showImageOnFail(R.drawable.default_cover)
                    .displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .build();
        }
        return imageLoaderOption;
    }

    @Override
    protected void showToast(String msg) {
        if (isAdded()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadingComplete() {
        disLoading();
    }

    @Override
    public void onLoadingStart() {
        loading();
    }

}
