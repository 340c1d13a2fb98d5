/*
 * Reuses BookViewPager's looping carousel and changes only how each page is filled, since showBook
 * runs for every page the pager creates.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solviro.reader.util.Book;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.StringUtil;

/**
 * A narrow carousel of ads: each page shows the entry's image (its cover when it has none),
 * filling the strip.
 */
public class AdvertiseViewPager extends BookViewPager {

    public AdvertiseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showBook(ImageView page, Book book) {
        // CENTER_CROP fills the page and cuts off the overflow, where the parent uses FIT_CENTER.
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Falls back to the small cover when strNotNull rejects imageUrl. Both go through the
        // cover options, so a missing or failed image shows default_cover.
        String url = StringUtil.strNotNull(book.imageUrl) ? book.imageUrl : book.iconUrlSmall;
        ImageLoader.getInstance().displayImage(url, page, ImageLoaderOptUtils.getBookCoverOpt());
    }
}
