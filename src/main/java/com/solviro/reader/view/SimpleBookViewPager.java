/*
 * Shows book covers in a ViewPager that advances by itself every three seconds, with one indicator
 * dot per book. addBooks rebuilds the pages and dots, starts the pager at virtual position 300,
 * and starts the timer. The page listener maps each position back to a dot with modulo and syncs
 * the shared counter num. Touching the pager pauses the timer and lifting the finger resumes it.
 * Attaching to a window restarts the timer and detaching stops it.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.adapter.SimplePagerCircleAdapter;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SimpleBookViewPager extends LinearLayout implements DisViewpager.OnSingleTouchListener {

    /**
     * Holds one page per book; its size is the modulus used to turn pager positions into dot
     * indexes.
     */
    private List<View> viewList=new ArrayList<View>();
    private LinearLayout layout_dotes;
    /**
     * Holds indicator dots parallel to viewList; an enabled dot marks the current book.
     */
    private List<ImageView> listDots=new ArrayList<ImageView>();
    public interface OnBookClickListener {
        public void clickBook(Book book);
    }
    private DisViewpager viewPager;
    private SimplePagerCircleAdapter adapter;
    private Context context;
    private DisViewpager.OnSingleTouchListener onSingleTouchListener;
    private OnBookClickListener onBookClickListener;
    /**
     * The next pager position the timer moves to. It starts at 300 to match the first page, and
     * user swipes overwrite it.
     */
    private int num=300;

    /**
     * Each message's what field is the target pager position, so sendEmptyMessage(num) moves the
     * pager there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(msg.what);

            super.handleMessage(msg);
        }
    };

    /**
     * Reposts itself before advancing, so the loop runs every 3000 ms until its callbacks are
     * removed. For example, num 300 becomes 301 and the pager moves to 301.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mRunnable, 3000);
            num++;
            mHandler.sendEmptyMessage(num);

        }
    };


    /**
     * Inflates nothing and leaves viewPager and layout_dotes unset; only the two-argument
     * constructor prepares the view for addBooks.
     */
    public SimpleBookViewPager(Context context) {
        super(context);
        this.context = context;

    }


    public SimpleBookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_simple_book_viewpager, this, true);
        viewPager = (DisViewpager) findViewById(R.id.viewpager);
        layout_dotes=(LinearLayout)findViewById(R.id.layout_dot);

        OnTouchListener onTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                System.out.println("--->onTouch");
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(mHandler != null && mRunnable != null){
                            // Clears both the pending runnable and any queued page messages, so
                            // the pager stays still while a finger is down.
                            mHandler.removeCallbacksAndMessages(null);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(mHandler != null && mRunnable != null){
                            // Restarts the three-second countdown on release or cancel, even if
                            // the list has one page or none.
                            mHandler.postDelayed(mRunnable, 3000);
                        }

                        break;

                    default:
                        break;
                }

                // Returning false lets the pager still handle the swipe itself.
                return false;
            }
        };
        viewPager.setOnTouchListener(onTouchListener);
    }

    public void setOnSingleTouchListener(DisViewpager.OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    public void addBooks(List<Book> bookList){

        // Old pages and dots are removed first, so repeated calls never pile up dots.
        viewList.clear();
        for (ImageView dot : listDots) {
            layout_dotes.removeView(dot);
        }
        listDots.clear();
        if (bookList == null) {
            bookList = new ArrayList<Book>();
        }
        for (final Book book : bookList) {
            View bookView = LayoutInflater.from(context).inflate(R.layout.layout_simple_book_viewpager_item, null);
            ImageView bookCoverImageView = (ImageView)bookView.findViewById(R.id.img_book_cover);
            ImageLoader.getInstance().displayImage(book.getIconUrlSmall(), bookCoverImageView, ImageLoaderOptUtils.getBookCoverOpt());
            viewList.add(bookView);
            ImageView imageView=new ImageView(context);
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not dp.
            lp.setMargins(4, 2, 8, 2);
            imageView.setLayoutParams(lp);
            // Only the first dot starts enabled; all later ones start disabled.
            imageView.setEnabled(listDots.size()==0?true:false);
            imageView.setImageResource(R.drawable.selector_dot_book_detail);
            listDots.add(imageView);
            layout_dotes.addView(imageView);
        }

        // bookList has already been replaced by an empty list if it was null, so only the size
        // check matters here.
        if (bookList==null||bookList.size()==0){
            layout_dotes.setVisibility(View.GONE);
        } else {
            layout_dotes.setVisibility(View.VISIBLE);
        }
        adapter = new SimplePagerCircleAdapter(viewList);
        viewPager.setAdapter(adapter);
        //设置刚开始显示的item
        viewPager.setCurrentItem(300);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int oldPosition=0;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewList.size() == 0) {

                } else {
                    // Example with 3 books moving from 300 to 301: dot 301 % 3 = 1 is enabled and
                    // dot 300 % 3 = 0 is disabled. Then num becomes 301, so the timer continues
                    // from the page the user reached.
                    listDots.get(position % viewList.size()).setEnabled(true);
                    listDots.get(oldPosition % viewList.size()).setEnabled(false);
                    oldPosition = position;
                    num=position;
                    position = position % viewList.size();
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Any earlier timer is removed first so only one loop runs, and autoscroll only starts
        // when there are at least two pages.
        mHandler.removeCallbacks(mRunnable);
        if (viewList.size() > 1) {
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    public void notifyAdapterDateSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer when the view is attached again, using the pages already loaded.
        mHandler.removeCallbacks(mRunnable);
        if (viewList.size() > 1) {
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears every callback and message so the handler stops driving a detached pager.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onSingleTouch() {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch();
        }
    }





}
