/*
 * Builds the home-screen view for one shelf. createView turns the shelf's JSON book array into
 * Book objects and picks a layout, either the explicit type or the shelf's layoutId. It passes the
 * list to the matching getShelfLayoutView builder, then fills the shared title row with the more
 * button, end-time text and name. Each builder inflates a layout and routes clicks to the
 * ShelfViewClickListener given at construction. The inflater and click-listener fields are rebuilt
 * on every createView call, so builders depend on createView having set them. Layout 11 keeps its
 * pager in a field for onDestroy, and layouts 9 and 10 cast the context to HomeActivity to tie
 * auto-cycling to its lifecycle.
 */
package com.solviro.reader.activity.home.views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.ListSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.solviro.reader.R;
import com.solviro.reader.activity.BaseOpenBookFragment;
import com.solviro.reader.activity.home.HomeActivity;
import com.solviro.reader.activity.home.SerOnItemClickListener;
import com.solviro.reader.activity.home.adapter.BookArrayAdapterNew;
import com.solviro.reader.activity.home.adapter.BookRecyclerAdapter;
import com.solviro.reader.activity.read.FontViewPagerAdapter;
import com.solviro.reader.util.BaseShelf;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.DateUtils;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.view.AdvertiseViewPager;
import com.solviro.reader.view.AutofitRecyclerView;
import com.solviro.reader.view.BookViewPager;
import com.solviro.reader.view.DisViewpager;
import com.solviro.reader.widget.BookGridViewPager;
import com.solviro.reader.widget.DisScrollGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance can build many shelves, one createView call each. The fields written during a call
 * reflect the latest shelf built. The two loading-listener interfaces are implemented so layout 12
 * can register this object with its pager.
 */
public class ShelfViewCreator implements BaseOpenBookFragment.OnLoadingNetDataStartListener,
        BaseOpenBookFragment.OnLoadingNetDataCompleteListener {

    /**
     * Maps the integer layoutId a shelf carries to one of the builders chosen in createView. Each
     * constant's value matches its numeric suffix, and des holds a readable label of the layout.
     */
    public static enum EnumShelfLayoutType {
        Layout_0(0, "平铺，单行2项"), //
        Layout_1(1, ""), //
        Layout_2(2, "首个显示详情，其他只显示分类和书名"), //
        Layout_3(3, "横向排列4本，上下滑动"), //
        Layout_4(4, "窄条轮播广告"), //
        Layout_5(5, ""), //
        Layout_6(6, "轮播模式，带广告"), //
        Layout_7(7, "轮播模式，带广告"), //
        Layout_8(8, "轮播模式，每页三条"), //
        Layout_9(9, "轮播模式，自动播放带特效"), //
        Layout_10(10, "轮播模式，每页三条,自动播放带特效"), //
        Layout_11(11, "轮播模式，每页三条"), //
        Layout_12(12, "轮播模式，每页六条"), //
        ;

        private int value;
        private String des;

        private EnumShelfLayoutType(int value, String des) {
            this.value = value;
            this.des = des;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose value matches.
         * An id with no constant gives null; for example getEnum(13) is null, which createView
         * turns into a null view.
         */
        public static EnumShelfLayoutType getEnum(int value) {
            for (EnumShelfLayoutType e : values()) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        public String getDes() {
            return des;
        }
    }

    /**
     * Gates all of dealShelfTitle; it starts true and no code in this class assigns it again.
     */
    private boolean showTitleLine = true;

    /**
     * Assigned in createView before dispatch. Every builder inflates through it, so calling a
     * builder directly before any createView call leaves it null.
     */
    private LayoutInflater mInflater;

    /**
     * Recreated on each createView call and bound to that call's full book list. AdapterView-based
     * layouts install it, and the clicked position is looked up in that list, so it only fits
     * views whose item positions match the full list's indices.
     */
    private SerOnItemClickListener itemClickListener;
    /**
     * Counterpart for the RecyclerView layouts 3 and 5, whose adapter passes the clicked Book
     * itself instead of a position.
     */
    private BookRecyclerAdapter.OnBookClickListener bookClickListener;

    /**
     * Receives every book, more, web and apk click raised in this class. It may be null, and each
     * direct call here checks it first.
     */
    ShelfViewClickListener mShelfViewClickListener;

    /**
     * Used for inflation and dp-to-pixel conversion; layouts 9 and 10 also cast it to
     * HomeActivity, so those two need a HomeActivity context.
     */
    private FragmentActivity mContext;

    public ShelfViewCreator(FragmentActivity context,
            ShelfViewClickListener shelfViewClickListener) {
        mContext = context;
        mShelfViewClickListener = shelfViewClickListener;
    }

    /**
     * Returns null rather than an empty list when the shelf is null or its list is null or empty,
     * so every builder must cope with a null list. Otherwise it yields one Book per array element
     * in array order; a three-element array gives Books at indexes 0, 1 and 2, each built from
     * JsonUtil.getJSONObject's result for that index.
     */
    private List<Book> parseBookListFromJsonArray(BaseShelf mShelf) {
        List<Book> bookList = new ArrayList<>();
        if (mShelf == null) {
            bookList = null;
        } else {
            JSONArray list = mShelf.list;
            if (list == null || list.length() == 0) {
                bookList = null;
            } else {
                int len = list.length();
                for (int i = 0; i < len; i++) {
                    JSONObject book = JsonUtil.getJSONObject(list, i);
                    bookList.add(new Book(book));
                }
            }
        }
        return bookList;
    }

    /**
     * Implemented by the host screen; every navigation decision made from a shelf view goes
     * through these four callbacks.
     */
    public interface ShelfViewClickListener {
        public void onBookViewItemClick(Book mBook);

        /**
         * Called from the title row's more button with the same shelf object that built the view.
         */
        public void onMoreViewClick(BaseShelf mShelf);

        /**
         * Layout 4 calls this for a non-book item whose url does not end in "apk".
         */
        public void onOpenWebViewClick(String url);

        /**
         * Layout 4 calls this for a non-book item whose url ends in "apk".
         */
        public void onDowLoadApkViewClick(String url);
    }

    /**
     * Returns null when no layout type can be resolved, and the title row is then left untouched.
     * An explicit mShelfType wins over the shelf's layoutId. The shelf must be non-null whenever a
     * type resolves, because dealShelfTitle and layout 11 read its fields.
     */
    public View createView(BaseShelf mShelf, EnumShelfLayoutType mShelfType) {

        // Parsed once and captured by both click listeners below, so positions and Books refer to
        // this exact list.
        final List<Book> bookList = parseBookListFromJsonArray(mShelf);

        mInflater = LayoutInflater.from(mContext);

        // The position comes straight from the AdapterView and indexes the full list. getBook
        // returns null past the end, so such clicks are dropped.
        itemClickListener = new SerOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Book mBook = getBook(position, bookList);
                if (mBook != null) {
                    if (mShelfViewClickListener != null) {
                        mShelfViewClickListener.onBookViewItemClick(mBook);
                    }
                }
            }
        };
        bookClickListener = new BookRecyclerAdapter.OnBookClickListener() {
            @Override
            public void onClick(View view, Book book) {
                if (book != null) {
                    if (mShelfViewClickListener != null) {
                        mShelfViewClickListener.onBookViewItemClick(book);
                    }
                }
            }
        };

        View mView = null;
        mInflater = LayoutInflater.from(mContext);

        // Falls back to the shelf's own layoutId; this dereferences mShelf, so a null shelf must
        // come with an explicit type.
        if (mShelfType == null) {
            mShelfType = EnumShelfLayoutType.getEnum(mShelf.layoutId);
        }

        // An unknown layoutId leads here too, since getEnum returns null for it.
        if (mShelfType == null) {
            mView = null;
        } else {
            switch (mShelfType) {
                case Layout_0:
                    mView = getShelfLayoutView0(bookList);
                    break;
                case Layout_1:
                    mView = getShelfLayoutView1(bookList);
                    break;
                case Layout_2:
                    mView = getShelfLayoutView2(bookList);
                    break;
                case Layout_3:
                    mView = getShelfLayoutView3(bookList);
                    break;
                case Layout_4:
                    mView = getShelfLayoutView4(bookList);
                    break;
                case Layout_5:
                    mView = getShelfLayoutView5(bookList);
                    break;
                case Layout_6:
                    mView = getShelfLayoutView6(bookList);
                    break;
                case Layout_7:
                    mView = getShelfLayoutView7(bookList);
                    break;
                case Layout_8:
                    mView = getShelfLayoutView8(bookList);
                    break;
                case Layout_9:
                    mView = getShelfLayoutView9(bookList);
                    break;
                case Layout_10:
                    mView = getShelfLayoutView10(bookList);
                    break;
                case Layout_11:
                    // Only layout 11 receives extra shelf data, the free time that drives its
                    // countdown.
                    mView = getShelfLayoutView11(bookList, mShelf.freeTime);
                    break;
                case Layout_12:
                    mView = getShelfLayoutView12(bookList);
                    break;
                default:
                    mView = getShelfLayoutView1(bookList);
                    break;
            }
            // Runs after the builder so the title views it looks up already exist inside mView.
            dealShelfTitle(mView, mShelf);
        }
        return mView;
    }

    /**
     * Looks up the optional title-row views by id inside the built view; a layout without one of
     * them simply skips that part. mShelf is read unguarded here, so it must be non-null.
     */
    private void dealShelfTitle(View mView, BaseShelf mShelf) {
        if (showTitleLine) {
            // 更多
            View moreView = mView.findViewById(R.id.layout_more);
            // No click handler is attached when there is no listener, so the more button then
            // stays inert.
            if (moreView != null && mShelfViewClickListener != null) {
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShelfViewClickListener.onMoreViewClick(mShelf);
                    }
                });
            }

            // 计时部分
            TextView countTime = (TextView) mView.findViewById(R.id.count_time_text);
            // The end-time text appears only when the shelf has an endTime. The end label becomes
            // visible even if DateUtils.getDate returns an empty string and the text keeps its
            // layout default.
            if (countTime != null && mShelf.endTime != null) {
                String endStr = DateUtils.getDate(mShelf.endTime);
                if (StringUtil.strNotNull(endStr)) {
                    countTime.setText(endStr);
                }
                TextView linearEnd = (TextView) mView.findViewById(R.id.title_linear_end);
                if (linearEnd != null) {
                    linearEnd.setVisibility(View.VISIBLE);
                }
            }

            // 标题
            TextView title = (TextView) mView.findViewById(R.id.title);
            if (title != null) {
                // An empty shelf name keeps whatever title text the layout XML defines.
                if (StringUtil.strNotNull(mShelf.shelfName)) {
                    title.setText(mShelf.shelfName);
                }
            }

        }

    }

    /**
     * Returns null for a null list or a position at or beyond its size. For example, position 3 on
     * a three-book list yields null, and callers treat null as "ignore the click".
     */
    public Book getBook(int position, List<Book> bookList) {
        Book mBook = null;
        if (bookList != null && position < bookList.size()) {
            mBook = bookList.get(position);
        }
        return mBook;
    }

    /**
     * Layout 0 uses the inflated GridView itself as the root. The tag stores the book list on the
     * view for code that later reads it back.
     */
    public View getShelfLayoutView0(final List<Book> bookList) {
        BookArrayAdapterNew bookArrayAdapterNew = new BookArrayAdapterNew(mContext, 0, bookList,
                BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_0);
        GridView gridView = (GridView) mInflater.inflate(R.layout.layout_0, null);
        gridView.setAdapter(bookArrayAdapterNew);
        gridView.setOnItemClickListener(itemClickListener);
        // The tag is on the root here, while layouts 1 and 2 tag the inner ListView instead.
        gridView.setTag(bookList);
        return gridView;
    }

    /**
     * The returned view is the inflated wrapper, but the adapter, click listener and tag all live
     * on the inner ListView found by id.
     */
    public View getShelfLayoutView1(final List<Book> bookList) {
        BookArrayAdapterNew bookArrayAdapterNew = new BookArrayAdapterNew(mContext, 0, bookList,
                BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_1);
        View gridView = mInflater.inflate(R.layout.layout_1, null);
        ListView listview = (ListView) gridView.findViewById(R.id.listview);
        listview.setOnItemClickListener(itemClickListener);
        listview.setAdapter(bookArrayAdapterNew);
        listview.setTag(bookList);
        return gridView;
    }

    /**
     * Same structure as layout 1 but with the LAYOUT_2 item style and no row dividers.
     */
    public View getShelfLayoutView2(List<Book> bookList) {
        BookArrayAdapterNew bookArrayAdapterNew = new BookArrayAdapterNew(mContext, 0, bookList,
                BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_2);
        View gridView = mInflater.inflate(R.layout.layout_2, null);
        ListView listview = (ListView) gridView.findViewById(R.id.listview);
        listview.setOnItemClickListener(itemClickListener);
        listview.setAdapter(bookArrayAdapterNew);
        listview.setTag(bookList);
        listview.setDivider(null);
        return gridView;
    }

    // 横向排列4本，上下滑动
    public View getShelfLayoutView3(List<Book> bookList) {
        View gridView = mInflater.inflate(R.layout.layout_3, null);
        RecyclerView mRecyclerView = (RecyclerView) gridView.findViewById(R.id.recyler_shelf);
        // Passing false lets the parent keep intercepting touches, so vertical scrolling of the
        // enclosing screen is not blocked by this horizontal list.
        mRecyclerView.getParent().requestDisallowInterceptTouchEvent(false);
        // Adds 10 dp of right padding, converted to pixels for the device density.
        mRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 10), 0);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        BookRecyclerAdapter mAdapter = new BookRecyclerAdapter(mContext,
                R.layout.home_list_book_item_h);
        mAdapter.setOnBookClickListener(bookClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Declares that the RecyclerView's own size does not depend on adapter contents, so item
        // changes do not force a relayout of the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        // Books are added after the adapter is attached, so the RecyclerView is notified through
        // the adapter.
        mAdapter.addAllBook(bookList);
        return gridView;
    }

    /**
     * Layout 6 shows the books in a BookViewPager. A single tap resolves the current page to a
     * book and reports it.
     */
    public View getShelfLayoutView6(final List<Book> bookList) {
        View gridView = mInflater.inflate(R.layout.layout_top, null);
        final BookViewPager bookViewPager = (BookViewPager) gridView.findViewById(R.id.bookViewPager);
        bookViewPager.addBooks(bookList);
        bookViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {
                // Reduces the pager's position modulo the list size; for example, position 7 with
                // 3 books gives index 1. A null list gives position 0, and the guard below then
                // skips the callback.
                int position = bookList == null ? 0 : bookViewPager.getCurrentItemPositon() % bookList.size();
                if (bookList != null && position < bookList.size()) {
                    Book mBook = bookList.get(position);
                    if (mShelfViewClickListener != null && mBook != null) {
                        mShelfViewClickListener.onBookViewItemClick(mBook);
                    }
                }
            }
        });
        return gridView;
    }

    // 描述：窄条轮播广告
    public View getShelfLayoutView4(final List<Book> bookList) {
        // With no books the whole view is set to GONE, so the shelf takes no space; the pager is
        // only filled when books exist.
        View gridView = mInflater.inflate(R.layout.layout_advertise, null);
        if (bookList == null || bookList.size() == 0) {
            gridView.setVisibility(View.GONE);
        } else {
            final AdvertiseViewPager advertiseViewPager = (AdvertiseViewPager) gridView.findViewById(R.id.advertiseViewPager);
            advertiseViewPager.addBooks(bookList);
            advertiseViewPager.setOnSingleTouchListener(new DisViewpager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // Maps the pager position onto the list by modulo; position 5 with 2 items
                    // selects index 1.
                    Book book = bookList.get(advertiseViewPager.getCurrentItemPositon()
                            % bookList.size());
                    if (book != null) {
                        if (mShelfViewClickListener != null) {
                            String actUrl = book.url;
                            // A positive bookId means the item is a book and opens it. Otherwise
                            // the url decides: one ending in "apk" goes to the download callback,
                            // and any other non-empty url to the web callback. An item with bookId
                            // 0 and an empty url does nothing.
                            if (book.bookId > 0) {
                                mShelfViewClickListener.onBookViewItemClick(book);
                            } else {
                                if (StringUtil.strNotNull(actUrl)) {
                                    if (book.url.endsWith("apk")) {
                                        mShelfViewClickListener.onDowLoadApkViewClick(actUrl);
                                    } else {
                                        mShelfViewClickListener.onOpenWebViewClick(actUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        return gridView;
    }

    /**
     * Layout 5 puts the books in a three-span grid. Clicks come back as Book objects through
     * bookClickListener.
     */
    public View getShelfLayoutView5(List<Book> bookList) {
        View gridView = mInflater.inflate(R.layout.layout_shelf_horizontal, null);
        final AutofitRecyclerView mRecyclerView = (AutofitRecyclerView) gridView.findViewById(R.id.recyler_shelf);
        final BookRecyclerAdapter mAdapter = new BookRecyclerAdapter(mContext, R.layout.shelf_item_gallery_4);
        mAdapter.setOnBookClickListener(bookClickListener);
        int listSize = bookList == null ? 0 : bookList.size();
        // Right padding depends on the book count: 4 books get 14 dp, 3 get 36 dp, 2 get 70 dp and
        // 1 gets 129 dp. Zero, null or more than four get none, so fewer books get more padding.
        if (listSize == 4) {
            mRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 14), 0);
        } else if (listSize == 3) {
            mRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 36), 0);
        } else if (listSize == 2) {
            mRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 70), 0);
        } else if (listSize == 1) {
            mRecyclerView.setPadding(0, 0, DensityUtil.dip2px(mContext, 129), 0);
        } else {
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter is already attached, so adding books here lets the RecyclerView pick them up
        // through the adapter.
        mAdapter.addAllBook(bookList);
        mRecyclerView.setHasFixedSize(true);
        return gridView;

    }

    /* 描述：轮播模式，带广告
        上面grid gridView 4本 其他的list显示
        */
    public View getShelfLayoutView7(final List<Book> bookList) {

        View rootView = mInflater.inflate(R.layout.layout_7, null);
        if (bookList != null) {

            // 初始化grid
            DisScrollGridView gridView = (DisScrollGridView) rootView.findViewById(R.id.grid_view);
            final List<Book> bookListGrid;
            // The grid takes a prefix of at most four books, so grid positions 0 to 3 equal the
            // full list's indexes. That is why the shared itemClickListener, which indexes the
            // full list, is correct for the grid.
            if (bookList.size() > 4) {
                bookListGrid = bookList.subList(0, 4);
            } else {
                // subList returns views over bookList rather than copies, so both adapters read
                // from the same backing list.
                bookListGrid = bookList.subList(0, bookList.size());
            }
            BookArrayAdapterNew bookAdapter = new BookArrayAdapterNew(mContext, 0, bookListGrid,
                    BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_4);
            gridView.setAdapter(bookAdapter);
            gridView.setOnItemClickListener(itemClickListener);

            // Only lists longer than four books fill the ListView; with four or fewer the list
            // adapter is never set.
            if (bookList.size() > 4) {
                final List<Book> bookListLV = bookList.subList(4, bookList.size());

                // 初始化listview
                BookArrayAdapterNew bookAdapterLV = new BookArrayAdapterNew(mContext, 0,
                        bookListLV, BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_5);
                ListView listView = (ListView) rootView.findViewById(R.id.list_view);
                listView.setAdapter(bookAdapterLV);
                // Needs its own listener because ListView positions restart at 0. List position 0
                // is book 4 of the full list, so it is looked up in bookListLV rather than
                // bookList.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                        Book mBook = getBook(pos, bookListLV);
                        if (mBook != null) {
                            if (mShelfViewClickListener != null) {
                                mShelfViewClickListener.onBookViewItemClick(mBook);
                            }
                        }
                    }
                });
            }
        }
        return rootView;
    }

    /* 描述：轮播模式，每页三条
     */
    public View getShelfLayoutView8(final List<Book> bookList) {

        View rootView = mInflater.inflate(R.layout.layout_8, null);
        if (bookList != null) {
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            LinearLayout dots_container = (LinearLayout) rootView.findViewById(R.id.layout_dot);
            int size = bookList.size();

            // 初始化list
            List<View> viewList = new ArrayList<View>();
            // Full pages come from size / 3 and any remainder from size % 3. With 7 books,
            // groupSize is 2 (books 0-2 and 3-5), lastGroupItems is 1, and book 6 gets a third
            // page, so realGroupSize becomes 3.
            int groupSize = size / 3;
            int realGroupSize = groupSize;
            int lastGroupItems = size % 3;
            for (int i = 0; i < groupSize; i++) {
                // Each page's listener captures that page's own sublist, because the ListView
                // reports positions relative to the page; page 1, position 2 is book 5.
                final List<Book> books = bookList.subList(i * 3, (i + 1) * 3);
                View pagerView = mInflater.inflate(R.layout.recommend_8_listview, null);
                ListView listView = (ListView) pagerView.findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        Book mBook = getBook(position, books);
                        if (mBook != null) {
                            if (mShelfViewClickListener != null) {
                                mShelfViewClickListener.onBookViewItemClick(mBook);
                            }
                        }

                    }
                });
                BookArrayAdapterNew bookAdapter = new BookArrayAdapterNew(mContext, 0, books,
                        BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
                listView.setAdapter(bookAdapter);
                viewList.add(pagerView);
            }
            if (lastGroupItems > 0) {
                realGroupSize = realGroupSize + 1;
                // The remainder page runs from the first book after the full pages to the end of
                // the list.
                final List<Book> books = bookList.subList(groupSize * 3, size);
                View pagerView = mInflater.inflate(R.layout.recommend_8_listview, null);
                ListView listView = (ListView) pagerView.findViewById(R.id.listview);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        Book mBook = getBook(position, books);
                        if (mBook != null) {
                            if (mShelfViewClickListener != null) {
                                mShelfViewClickListener.onBookViewItemClick(mBook);
                            }
                        }

                    }
                });
                BookArrayAdapterNew bookAdapter = new BookArrayAdapterNew(mContext, 0, books,
                        BookArrayAdapterNew.EnumBookArrayLayoutType.LAYOUT_6);
                listView.setAdapter(bookAdapter);
                viewList.add(pagerView);
            }

            // 初始化viewpager
            FontViewPagerAdapter viewPagerAdapter = new FontViewPagerAdapter(viewList);
            viewPager.setAdapter(viewPagerAdapter);
            // Keeping as many offscreen pages as there are pages means every page stays alive, so
            // paging never rebuilds a list.
            viewPager.setOffscreenPageLimit(realGroupSize);

            // 初始化小圈圈
            final ArrayList<View> dots = new ArrayList<>();
            for (int i = 0; i < realGroupSize; i++) {
                ImageView imageView = new ImageView(dots_container.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(mContext, 3), 2, DensityUtil.dip2px(mContext, 3), 2);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.selector_dot_book_detail);
                // Only the first dot starts enabled, matching the ViewPager's initial page 0; the
                // enabled state marks the current page.
                if (i != 0) {
                    imageView.setEnabled(false);
                }
                dots.add(imageView);
                dots_container.addView(imageView);
            }

            // 初始化滑动监听
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Disables every dot and then enables the selected page's dot, so exactly one
                    // is enabled after each page change.
                    for (int i = 0; i < dots.size(); i++) {
                        dots.get(i).setEnabled(false);
                    }
                    dots.get(position % dots.size()).setEnabled(true);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        }
        return rootView;
    }

    /**
     * Each book becomes one auto-cycling TextSliderView captioned with the book name. A null list
     * leaves the layout unfilled.
     */
    public View getShelfLayoutView9(List<Book> bookList) {
        View rootView = mInflater.inflate(R.layout.layout_9, null);
        if (bookList != null) {
            final SliderLayout mDemoSlider = (SliderLayout) rootView.findViewById(R.id.slider);
            for (int i = 0; i < bookList.size(); i++) {
                Book book = bookList.get(i);
                String imgUrl;
                // A non-empty imageUrl starting with "http" is used as is. Any other non-empty
                // imageUrl is trimmed and appended to Constants.IMG_SERVER_DOMAIN; for example, "
                // /a.jpg" becomes the domain followed by "/a.jpg". An empty imageUrl falls back to
                // iconUrlSmall.
                if (StringUtil.strNotNull(book.imageUrl)) {
                    if (book.imageUrl.startsWith("http")) {
                        imgUrl = book.imageUrl;
                    } else {
                        imgUrl = Constants.IMG_SERVER_DOMAIN + book.imageUrl.trim();
                    }
                } else {
                    imgUrl = book.iconUrlSmall;
                }
                TextSliderView textSliderView = new TextSliderView(mContext);
                textSliderView
                        .description(book.bookName)
                        .image(imgUrl)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                // The listener is attached before the bundle is set below, but it
                                // only runs on a later click, by which time the bundle holds the
                                // book.
                                Book bookClick = (Book) slider.getBundle().getSerializable("book");
                                if (bookClick != null) {
                                    if (mShelfViewClickListener != null) {
                                        mShelfViewClickListener.onBookViewItemClick(bookClick);
                                    }
                                }
                            }
                        });

                // 点击时从bundle中取回对应的书
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putSerializable("book", book);
                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            // Each slide stays for 4000 ms when auto-cycling.
            mDemoSlider.setDuration(4000);
            // A single slide does not cycle, and the same size check is repeated on resume.
            if (bookList.size() > 1) {
                mDemoSlider.startAutoCycle();
            } else {
                mDemoSlider.stopAutoCycle();
            }
            mDemoSlider.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ((HomeActivity) mContext).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {
                }

                @Override
                public void onActivityResume() {
                    if (bookList.size() > 1) {
                        mDemoSlider.startAutoCycle();
                    }

                }

                @Override
                public void onActivityStop() {
                    mDemoSlider.stopAutoCycle();
                }

                @Override
                public void onActivityDestroy() {
                }
            });

        }
        return rootView;
    }

    /**
     * Like layout 8, it groups books three per page, but each page is a ListSliderView inside a
     * SliderLayout that can auto-cycle. A null list leaves the layout unfilled.
     */
    public View getShelfLayoutView10(List<Book> bookList) {

        View rootView = mInflater.inflate(R.layout.layout_10, null);
        if (bookList != null) {
            final SliderLayout sliderLayout = (SliderLayout) rootView.findViewById(R.id.viewpager);
            LinearLayout dots_container = (LinearLayout) rootView.findViewById(R.id.layout_dot);
            int size = bookList.size();

            // Uses the same arithmetic as layout 8. For example, 4 books give one full page plus a
            // one-book remainder page, so realGroupSize is 2.
            int groupSize = size / 3;
            int realGroupSize = groupSize;
            int lastGroupItems = size % 3;
            for (int i = 0; i < groupSize; i++) {
                final List<Book> books = bookList.subList(i * 3, (i + 1) * 3);

                ListSliderView sliderView = new ListSliderView(mContext, books);
                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // The position is relative to this page's ListView, so it is looked up in
                        // the page's own sublist.
                        Book mBook = getBook(position, books);
                        if (mBook != null) {
                            if (mShelfViewClickListener != null) {
                                mShelfViewClickListener.onBookViewItemClick(mBook);
                            }
                        }
                    }
                };
                sliderView.setOnListViewItemClickListener(onItemClickListener);
                sliderLayout.addSlider(sliderView);

            }
            if (lastGroupItems > 0) {
                realGroupSize = realGroupSize + 1;
                final List<Book> books = bookList.subList(groupSize * 3, size);
                ListSliderView sliderView = new ListSliderView(mContext, books);
                AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        Book mBook = getBook(position, books);
                        if (mBook != null) {
                            if (mShelfViewClickListener != null) {
                                mShelfViewClickListener.onBookViewItemClick(mBook);
                            }
                        }
                    }
                };
                sliderView.setOnListViewItemClickListener(onItemClickListener);
                sliderLayout.addSlider(sliderView);
                // Cycling is stopped right after the remainder page is added. The realGroupSize
                // check below then decides the final state, starting it again whenever there are
                // two or more pages.
                sliderLayout.stopAutoCycle();
            }
            // 初始化小圈圈
            final ArrayList<View> dots = new ArrayList<>();
            for (int i = 0; i < realGroupSize; i++) {
                ImageView imageView = new ImageView(dots_container.getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtil.dip2px(mContext, 3), 2, DensityUtil.dip2px(mContext, 3), 2);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.selector_dot_book_detail);
                if (i != 0) {
                    imageView.setEnabled(false);
                }
                dots.add(imageView);
                dots_container.addView(imageView);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(4000);
            // Cycles only with more than one page; for example, 2 books make one page and stay
            // still, while 4 books make two pages and cycle.
            if (realGroupSize > 1) {
                sliderLayout.startAutoCycle();
            } else {
                sliderLayout.stopAutoCycle();
            }
            sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Clears all dots and then enables the one for the selected page, wrapping by
                    // dots.size().
                    for (int j = 0; j < dots.size(); j++) {
                        dots.get(j).setEnabled(false);
                    }
                    dots.get(position % dots.size()).setEnabled(true);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            ((HomeActivity) mContext).setOnActivityListener(new HomeActivity.OnActivityListener() {
                @Override
                public void onActivityPause() {
                }

                @Override
                public void onActivityResume() {
                    // Like the build above, only more than one page cycles.
                    if (dots.size() > 1) {
                        sliderLayout.startAutoCycle();
                    }

                }

                @Override
                public void onActivityStop() {
                    sliderLayout.stopAutoCycle();
                }

                @Override
                public void onActivityDestroy() {
                }
            });

        }
        return rootView;
    }

    /**
     * Layout 11 shows the books in a BookGridViewPager that is handed the click listener directly.
     * A countdown starts only for a positive freeTime, which createView takes from the shelf.
     */
    public View getShelfLayoutView11(List<Book> bookList, long freeTime) {

        View rootView = mInflater.inflate(R.layout.layout_11, null);
        if (bookList != null) {
            // Only the most recently built layout-11 pager is held in this field, and that is the
            // one onDestroy releases.
            viewPagerLimitFree = (BookGridViewPager) rootView.findViewById(R.id.bookGridViewPager);
            viewPagerLimitFree.setData(bookList, mShelfViewClickListener);
            if (freeTime > 0) {
                viewPagerLimitFree.countTime(freeTime);
            }

        }
        return rootView;
    }

    /**
     * Set by getShelfLayoutView11 and cleared by onDestroy; it stays null until a layout-11 shelf
     * is built.
     */
    private BookGridViewPager viewPagerLimitFree;

    /**
     * 轮播模式，每页六条
     */
    public View getShelfLayoutView12(List<Book> bookList) {
        View rootView = mInflater.inflate(R.layout.layout_12, null);
        if (bookList != null) {
            BookGridViewPager viewPager = (BookGridViewPager) rootView.findViewById(R.id.bookGridViewPager);
            // Registers this creator for the pager's loading start and completion; both handlers
            // below have empty bodies, so those events change nothing here.
            viewPager.setOnStartListener(this);
            viewPager.setOnCompleteListener(this);
            viewPager.setData(bookList, mShelfViewClickListener);
        }
        return rootView;
    }

    /**
     * Empty handler; it exists because layout 12 registers this object as its start listener.
     */
    @Override
    public void onLoadingStart() {
    }

    /**
     * Empty handler; it exists because layout 12 registers this object as its complete listener.
     */
    @Override
    public void onLoadingComplete() {
    }

    /**
     * Releases the held layout-11 pager and nulls the field, so a second call does nothing. Pagers
     * from layout 12 are not held and are not touched here.
     */
    public void onDestroy() {
        if (viewPagerLimitFree != null) {
            viewPagerLimitFree.onDestroy();
            viewPagerLimitFree = null;
        }

    }
}
