/*
 * Builds a carousel from a pager of book images and a row of indicator dots. addBooks replaces the
 * data, rebuilds the dots and sets a fresh adapter, and each page change lights the matching dot.
 * A self-reposting runnable advances the page; it is posted only while the view is attached and
 * holds more than one book. Subclasses change how a page looks by overriding showBook.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.R;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A carousel of book covers with a dot per book. The pages go round (page p shows book p % n), and
 * with more than one book it turns to the next page every 3 s while nobody drags it.
 */
public class BookViewPager extends RelativeLayout {

    private static final long TURN_DELAY = 3000;
    /** rounds of books before the first page and after it */
    private static final int ROUNDS = 100;

    private DisViewpager viewPager;
    private LinearLayout dotLayout;
    private List<Book> books = new ArrayList<Book>();
    /**
     * Tracks the pager's scroll state so turn can skip a page change while the user drags.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    /**
     * Reposts itself on every run, so once started it keeps ticking until removed. A drag in
     * progress skips that turn but not the next one.
     */
    private Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (scrollState != ViewPager.SCROLL_STATE_DRAGGING) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            postDelayed(this, TURN_DELAY);
        }
    };

    public BookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new DisViewpager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(dotLayout, params);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    // Only the dot for position % size is enabled: page 301 with 3 books lights
                    // dot 1. The dot drawable's selector decides how the enabled dot looks.
                    dotLayout.getChildAt(i).setEnabled(i == position % books.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public void addBooks(List<Book> bookList) {
        // Copies the list, so later changes to bookList do not reach the pager; null gives an
        // empty carousel.
        books.clear();
        if (bookList != null) {
            books.addAll(bookList);
        }
        dotLayout.removeAllViews();
        for (int i = 0; i < books.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.selector_dot_book_detail);
            dot.setPadding(4, 4, 4, 8);
            // Dot 0 starts lit, matching the start page.
            dot.setEnabled(i == 0);
            dotLayout.addView(dot);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With 3 books and ROUNDS 100 there are 600 pages. A single book gets one page and
                // no looping, and no books give no pages.
                return books.size() > 1 ? books.size() * ROUNDS * 2 : books.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(getContext());
                // Pages are made on demand and removed in destroyItem, so only the pages the pager
                // keeps alive exist at once.
                showBook(page, books.get(position % books.size()));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // start in the middle of the rounds, on book 0, so it can be swiped both ways
        viewPager.setCurrentItem(books.size() > 1 ? books.size() * ROUNDS : 0, false);
        // Restarts the timer for the new list; with one book or none, nothing is posted.
        scheduleTurn();
    }

    /** Shows the book's cover on a page. */
    protected void showBook(ImageView page, Book book) {
        // FIT_CENTER shows the whole cover inside the page.
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(book.iconUrlSmall, page, ImageLoaderOptUtils.getBookCoverOpt());
    }

    public void setOnSingleTouchListener(DisViewpager.OnSingleTouchListener onSingleTouchListener) {
        viewPager.setOnSingleTouchListener(onSingleTouchListener);
    }

    /** The current page; the book shown is this % the number of books. */
    public int getCurrentItemPositon() {
        return viewPager.getCurrentItem();
    }

    private void scheduleTurn() {
        // Removing first keeps at most one turn pending, however often this runs.
        removeCallbacks(turn);
        if (books.size() > 1) {
            postDelayed(turn, TURN_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turning runs only while attached; reattaching restarts it.
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed on detach so the runnable stops reposting itself.
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
