/*
 * Shows a list of books as horizontally swiped pages of grids, each page holding up to rowCount ×
 * columnCount covers, with a row of dots marking the current page, an optional title bar and an
 * optional countdown panel. Every setData variant converts its input to util Book objects and ends
 * in the four-argument setData, which rebuilds the pages, the dots and the pager adapter. A cover
 * click goes to a supplied ShelfViewClickListener or, without one, to openBook, which fetches the
 * book's JSON on a background thread, caches it and starts BookDetailActivity. countTime starts a
 * CountDownTimer that onDestroy cancels.
 */
package com.solviro.reader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.activity.bookdetail.BookDetailActivity;
import com.solviro.reader.activity.bookdetail.GridViewAdapterRecommend;
import com.solviro.reader.activity.bookdetail.ViewPagerAdapterRecommend;
import com.solviro.reader.activity.home.views.ShelfViewCreator;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.NetUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.util.TimeUtils;
import com.solviro.reader.view.FitListViewViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * viewPager 包裹 GridView
 */
public class BookGridViewPager extends LinearLayout{
    private LayoutInflater layoutInflater;
    private FitListViewViewPager viewPager;
    private TextView textView_title;
    private ViewPagerAdapterRecommend adapterRecommend;
    /**
     * One inflated grid page per group of books; the four-argument setData clears and refills it,
     * and the pager adapter is built from it.
     */
    private List<View> viewList = new ArrayList<>();//分页视图集合
    /**
     * Indicator ImageViews held in layout_dots, one per page, so a dot's index equals its page's
     * index.
     */
    private List<View> dots = new ArrayList<>();
    private LinearLayout layout_dots;
    private LinearLayout layout_container;
    private LinearLayout layout_title;
    /**
     * Defaults of 2 rows and 3 columns; XML attributes may replace them, and setData overloads
     * without explicit counts use these fields.
     */
    private int rowCount = 2;
    private int columnCount = 3;
    /**
     * Raised by each openBook; a reply tagged with an older value is ignored, so only the latest
     * request acts.
     */
    private int openBookVersion;

    /**
     * Handed to every page's adapter when setData builds the pages, so it must be set before
     * setData; only setDataDomain(list, int) sets it, otherwise it stays 0.
     */
    private int topImgRes;

    private View layout_extra;
    private View layout_extra_time;
    private CountDownTimer countDownTimer;
    private TextView textView_day;
    private TextView textView_hour, textView_minute, textView_second;
    private TextView textView_end;

    private BaseOpenBookFragment.OnLoadingNetDataStartListener startListener;
    private BaseOpenBookFragment.OnLoadingNetDataCompleteListener completeListener;

    public void setOnCompleteListener(BaseOpenBookFragment.OnLoadingNetDataCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnStartListener(BaseOpenBookFragment.OnLoadingNetDataStartListener startListener) {
        this.startListener = startListener;
    }

    public BookGridViewPager(Context context) {
        super(context);
        initView(context);
    }

    public BookGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView runs first so the title views exist when the attributes are applied; count
        // changes from XML only affect later setData calls.
        initView(context);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.BookGridViewPager);
        // 样式属性下标：0 行数，1 列数，2 是否显示标题，3 标题
        rowCount = mTypedArray.getInteger(R.styleable.BookGridViewPager_gridRows, rowCount);
        columnCount = mTypedArray.getInteger(R.styleable.BookGridViewPager_gridColumns, columnCount);
        String title = mTypedArray.getString(R.styleable.BookGridViewPager_gridTitle);
        // The title bar is shown unless the attribute turns it off.
        boolean showTitle = mTypedArray.getBoolean(R.styleable.BookGridViewPager_gridShowTitle, true);
        if (layout_title != null){
            layout_title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        if (textView_title != null){
            textView_title.setText(title);
        }
        // The TypedArray must be recycled after the last read.
        mTypedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    
    private void initView(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as children, which is why the
        // findViewById calls below find the views.
        layoutInflater.inflate(R.layout.book_detail_recommand, this);
        viewPager = (FitListViewViewPager) findViewById(R.id.viewPager_book_detail_recommend);
        layout_dots = (LinearLayout) findViewById(R.id.layout_book_detail_recommend_dots);
        layout_container = (LinearLayout) findViewById(R.id.container);
        layout_title = (LinearLayout) findViewById(R.id.layout_title);
        textView_title = (TextView) findViewById(R.id.title);
        layout_extra = findViewById(R.id.extra);
        textView_day = (TextView) findViewById(R.id.extra_day);
        textView_hour = (TextView) findViewById(R.id.extra_hour);
        textView_minute = (TextView) findViewById(R.id.extra_minute);
        textView_second = (TextView) findViewById(R.id.extra_second);
        textView_end = (TextView) findViewById(R.id.extra_end);
        layout_extra_time = findViewById(R.id.extra_time);
    }

    public void setData(List<Book> bookList, int rowCount, int columnCount) {
        // A null listener makes cover clicks call openBook.
        setData(bookList, null, rowCount, columnCount);
    }

    public void setDataUtil(List<Book> bookList) {
        setData(bookList, null, rowCount, columnCount);
    }

    /**
     * bookList must not be null, since its size is read; each domain Book is wrapped through the
     * util Book constructor.
     */
    public void setDataDomain(List<com.solviro.reader.model.domain.Book> bookList) {
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i ++){
            Book book = new Book(bookList.get(i));
            books.add(book);
        }
        setData(books, rowCount, columnCount);
    }

    public void setDataDomain(List<com.solviro.reader.model.domain.Book> bookList, int topImgRes) {
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < bookList.size(); i ++){
            Book book = new Book(bookList.get(i));
            books.add(book);
        }
        // Stored before setData so the adapters created there receive it.
        this.topImgRes = topImgRes;
        setData(books, rowCount, columnCount);
    }

    public void setDataJson(List<JSONObject> jsonList) {
        List<Book> books = new ArrayList<>();
        // A null jsonList does nothing and leaves the previous pages shown.
        if (jsonList != null){
            for (int i = 0; i < jsonList.size(); i ++){
                com.solviro.reader.model.domain.Book book_domain = BookService.getBook(jsonList.get(i));
                Book book = new Book(book_domain);
                books.add(book);
            }
            setData(books, rowCount, columnCount);
        }
    }

    public void setData(List<Book> bookList, ShelfViewCreator.ShelfViewClickListener listener) {
        setData(bookList, listener, rowCount, columnCount);
    }

    public void setData(final List<Book> bookList, final ShelfViewCreator.ShelfViewClickListener listener, final int rowCount, final int columnCount) {
        System.out.println("--->执行 setData");
        // A null list leaves the pages, dots and adapter unchanged.
        if (bookList != null) {
            if (viewList == null) {
                viewList = new ArrayList<>();
            }
            // Old pages and dots are dropped first so repeated calls don't pile up extra pages or
            // dots.
            viewList.clear();
            for (View dot : dots) {
                layout_dots.removeView(dot);
            }
            dots.clear();

            // Example: 2 rows × 3 columns gives 6 per page; 14 books give groupCount 2 and
            // groupItemCount 2, so three pages holding books 0–5, 6–11 and 12–13. A row or column
            // count of zero makes this 0 and the division below throws ArithmeticException.
            int booksPerPage = rowCount * columnCount;// 每一页的列表数
            int size = bookList.size();// 推荐的图书总数
            final int groupCount = size / (booksPerPage);// 滚动群组的个数
            int groupSize = groupCount;
            final int groupItemCount = size % (booksPerPage);// 最后整合到一个群组的项目
            for (int i = 0; i < groupCount; i++) {
                final List<Book> books = new ArrayList<Book>();
                // Page i takes the slice from i × booksPerPage up to but not including (i + 1) ×
                // booksPerPage.
                for (int j = i * booksPerPage; j < (i + 1) * booksPerPage; j++) {
                    books.add(bookList.get(j));
                }
                View view = layoutInflater.inflate(
                        R.layout.book_detail_recommend_view, null);
                GridView gridView = (GridView) view
                        .findViewById(R.id.gridView_book_detail_recommend);
                // Each page gets its own adapter over its own slice, so grid positions are
                // relative to that page.
                GridViewAdapterRecommend adapterRecommend = new GridViewAdapterRecommend(
                        getContext(), books, topImgRes);
                gridView.setAdapter(adapterRecommend);
                gridView.setNumColumns(columnCount);
                // The click target is chosen once per page: the listener if given, otherwise
                // openBook with the book's id.
                if (listener != null) {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // Positions outside the slice or null entries are ignored.
                            if (position >= 0 && position < books.size()) {
                                Book book = books.get(position);
                                if (book != null){
                                    listener.onBookViewItemClick(book);
                                }
                            }
                        }
                    });
                } else {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            if (position >= 0 && position < books.size()) {
                                Book book = books.get(position);
                                if (book != null){
                                    openBook(book.getBookId());
                                }
                            }
                        }
                    });
                }
                viewList.add(view);
            }
            // The leftover books that don't fill a whole page go onto one extra, partly filled
            // page, and the page count grows by one.
            if (groupItemCount > 0) {
                groupSize = groupCount + 1;
                final List<Book> books = new ArrayList<Book>();
                for (int j = groupCount * (booksPerPage); j < size; j++) {
                    books.add(bookList.get(j));
                }
                View view = layoutInflater.inflate(
                        R.layout.book_detail_recommend_view, null);
                GridView gridView = (GridView) view
                        .findViewById(R.id.gridView_book_detail_recommend);
                GridViewAdapterRecommend adapterRecommend = new GridViewAdapterRecommend(
                        getContext(), books, topImgRes);
                gridView.setAdapter(adapterRecommend);
                gridView.setNumColumns(columnCount);
                if (listener != null) {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            if (position >= 0 && position < books.size()) {
                                Book book = books.get(position);
                                if (book != null){
                                    listener.onBookViewItemClick(book);
                                }
                               
                            }
                        }
                    });
                } else {
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            if (position < books.size()) {
                                Book book = books.get(position);
                                if (book != null){
                                    openBook(book.getBookId());
                                }
                            }
                        }
                    });
                }
                viewList.add(view);
            }
            final int imgHeight = getContext().getResources().getDimensionPixelSize(R.dimen.book_cover_with_name_height);
            int dotHeight = getContext().getResources().getDimensionPixelSize(R.dimen.book_grid_indicator_height);
            // With one page or none the dots are hidden and dotHeight is 0, so the container
            // reserves no room for them.
            if (groupSize <= 1){
                layout_dots.setVisibility(View.GONE);
                dotHeight = 0;
            }else {
                layout_dots.setVisibility(View.VISIBLE);
                for (int i = 0; i < groupSize; i ++){
                    ImageView imageView = new ImageView(layout_dots.getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // 2.5 dp on the left and right of each dot, 2 px above and below.
                    lp.setMargins(DensityUtil.dip2px(getContext(), 2.5f), 2, DensityUtil.dip2px(getContext(), 2.5f), 2);
                    imageView.setLayoutParams(lp);
                    imageView.setImageResource(R.drawable.selector_dot_book_detail);// 下面的小白点
                    // Only the first dot starts enabled, matching page 0; the selector drawable
                    // draws the enabled and disabled states differently.
                    if (i != 0) {
                        imageView.setEnabled(false);
                    }
                    dots.add(imageView);
                    layout_dots.addView(imageView);
                }
            }
            LinearLayout.LayoutParams params = (LayoutParams) layout_container.getLayoutParams();
            // The container height is rows × cover height + indicator + 1 dp; e.g. 200 px covers,
            // 2 rows, a 20 px indicator and 1 dp = 2 px give 422 px.
            params.height = imgHeight * rowCount + dotHeight + DensityUtil.dip2px(getContext(), 1f);
            FontViewPagerAdapter pagerAdapter = new FontViewPagerAdapter(viewList);
            viewPager.setAdapter(pagerAdapter);
            // A limit equal to the page count keeps every page alive; ViewPager raises values
            // below 1 to 1.
            viewPager.setOffscreenPageLimit(groupSize);
            // On each page change only the dot at the selected position is enabled.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageSelected(int position) {
                    for (int i = 0; i < dots.size(); i++) {
                        dots.get(i).setEnabled(position == i ? true : false);
                    }
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Stops a running countdown; the owner should call this on teardown so ticks stop updating the
     * views.
     */
    public void onDestroy(){
        if (countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the countdown panel with the time part visible and the end text hidden, fills the
     * fields once right away, then updates them every second.
     */
    public void countTime(long ms) {// ms为倒计时时长，以毫秒为单位
        layout_extra.setVisibility(View.VISIBLE);
        textView_end.setVisibility(View.GONE);
        layout_extra_time.setVisibility(View.VISIBLE);

        // getTime is called with the remaining time before the four getters are read, the same
        // order onTick uses.
        TimeUtils.getTime(ms);
        textView_day.setText(TimeUtils.getDay());
        textView_hour.setText(TimeUtils.getHour());
        textView_minute.setText(TimeUtils.getMinute());
        textView_second.setText(TimeUtils.getSeconds());
        // Ticks every 1000 ms, with onTick receiving the milliseconds still left.
        countDownTimer = new CountDownTimer(ms, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                TimeUtils.getTime(millisUntilFinished);
                textView_day.setText(TimeUtils.getDay());
                textView_hour.setText(TimeUtils.getHour());
                textView_minute.setText(TimeUtils.getMinute());
                textView_second.setText(TimeUtils.getSeconds());
            }

            @Override
            public void onFinish() {
                textView_end.setText(R.string.free_end);
                textView_end.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the time area's space, so the layout doesn't
                // shift when the end text appears.
                layout_extra_time.setVisibility(View.INVISIBLE);
            }
        }.start();
    }

    public void openBook(int bookId){
        // Without a network connection only a failure toast is shown and no request is made.
        if (ReaderApplication.getInstance().isNetworkConnected()){
            if (startListener != null){
                startListener.onLoadingStart();
            }
            // Touches on the whole window stay blocked until a current reply arrives and
            // enableClick runs.
            disableClick();
            openBookVersion++;
            // The Handler binds to the calling thread's Looper, so the callback runs on that
            // thread, normally the UI thread for a click.
            StringSyncThread bookThread = new StringSyncThread(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // The handler treats arg2 as the request's version. Example: two quick calls
                    // use versions 1 and 2; a reply with arg2 1 is skipped, and listeners and
                    // touches are restored only by the reply with 2.
                    if (msg.arg2 >= openBookVersion) {
                        if (completeListener != null){
                            completeListener.onLoadingComplete();
                        }
                        enableClick();
                        String str = (String) msg.obj;
                        JSONObject json = JsonUtil.getJSONObject(str);
                        // A true "result" means the reply holds a "book" object; otherwise the
                        // server's "message" or a generic text is shown.
                        boolean result = JsonUtil.getBoolean(json, "result");
                        if (result) {
                            // arg1 is the requested book id; the cache key is the bare book URL,
                            // without the sourceFrom query added to the request URL.
                            int bookId = msg.arg1;
                            LogUtil.logd("bookStr2", str);
                            // 存缓存
                            StringHelper.saveCacheString(str,
                                    getBookUrl(bookId));
                            JSONObject bookJson = JsonUtil.getJSONObject(json, "book");
                            com.solviro.reader.model.domain.Book book = BookService.getBook(bookJson);
                            // open ignores a null book, so a reply whose "book" part yields no
                            // book opens nothing.
                            open(book);
                        } else {
                            String msgStr = JsonUtil.getString(json, "message");
                            if (StringUtil.strIsNull(msgStr)){
                                // With no message from the server, the generic network failure
                                // text is shown.
                                Toast.makeText(getContext(), getResources().getString(R.string.network_fail), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Returning false lets the Handler's own handleMessage run too, which does
                    // nothing for a plain Handler.
                    return false;
                }
            }), getBookUrl(bookId) + "?sourceFrom="
                    + getClass().getSimpleName(), 100, bookId, openBookVersion, false);
            // The request runs off the UI thread; its reply returns through the Handler above.
            bookThread.execute();
        }else {
            Toast.makeText(getContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }
    
    private String getBookUrl(int bookId) {
        // The same relative URL serves as the request base and as the cache key.
        return NetUtil.getBookRelUrl(bookId);
    }

    /** 屏蔽窗体点击事件 */
    public void disableClick() {
        ((Activity)getContext()).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /** 放开窗体点击事件 */
    public void enableClick() {
        ((Activity)getContext()).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    
    /**
     * Starts BookDetailActivity with the book as a Serializable extra under "book"; a null book is
     * ignored.
     */
    public void open(com.solviro.reader.model.domain.Book book) {
        if (book != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", book);
            Intent mIntent = new Intent(getContext(), BookDetailActivity.class);
            mIntent.putExtras(bundle);
            getContext().startActivity(mIntent);
        }
    }

    public void hideTitle(){
        if (layout_title != null){
            layout_title.setVisibility(View.GONE);
        }
    }

    public void showTitle(){
        if (layout_title != null){
            layout_title.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title){
        if (textView_title != null){
            textView_title.setText(title);
        }
    }

    public void setTitle(int res){
        if (textView_title != null){
            textView_title.setText(res);
        }
    }

    public interface OnLoadingNetDataStartListener{
        void onLoadingStart();
    }
    public interface OnLoadingNetDataCompleteListener{
        void onLoadingComplete();
    }
}
