/*
 * Builds the reader's bottom toolbar and forwards taps on its detail, chapter list, font config
 * and read mode buttons to an IReadFooterViewListener. onFinishInflate binds the buttons and
 * caches the icons and labels that setTintColor recolors. The host keeps the day/night button
 * state in step through setDayModel. A public flag records whether the vote pointer is shown;
 * switchVoteViewSelectedStatus flips both the flag and the pointer's visibility.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class ReadFooterView extends RelativeLayout implements View.OnClickListener {
    private View readModelView;
    private View votePointerView;
    private IReadFooterViewListener listener;
    /**
     * Written by both switchVoteViewSelectedStatus and setVoteViewSelectedStatus, but only the
     * first one also changes the pointer's visibility.
     */
    public boolean READ_VOTE_VIEW_SELETED = false;
    private ImageView imageView_detail;
    private TextView textView_detail;
    private ImageView imageView_chapterList;
    private TextView textView_content;
    private ImageView imageView_config;

    public ReadFooterView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public ReadFooterView(Context context) {
	super(context);
    }

    public ReadFooterView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    /**
     * Every listed id must exist in the inflated layout, since results are used without null
     * checks.
     */
    @Override
    protected void onFinishInflate() {
	super.onFinishInflate();
	findViewById(R.id.footer_detail).setOnClickListener(this);
	findViewById(R.id.footer_chapter_list).setOnClickListener(this);
	findViewById(R.id.footer_font_config).setOnClickListener(this);
	findViewById(R.id.footer_read_model).setOnClickListener(this);
	readModelView = findViewById(R.id.footer_read_model);
	votePointerView = findViewById(R.id.read_footer_pointer);
	// The pointer starts hidden, matching the flag's initial false.
	votePointerView.setVisibility(View.INVISIBLE);
	// Registering a listener makes the footer itself clickable, so taps on its background stop
	// here and reach the default branch.
	setOnClickListener(this);
	this.imageView_detail = (ImageView) findViewById(R.id.img_btn_0);
	this.imageView_chapterList = (ImageView) findViewById(R.id.img_btn_1);
	this.imageView_config = (ImageView) findViewById(R.id.img_btn_2);
	this.textView_content = (TextView) findViewById(R.id.textView_content);
	this.textView_detail = (TextView) findViewById(R.id.textView_detail);
    }

    /**
     * Has no null check, so setListener must be called before any of the four buttons can be
     * tapped.
     */
    @Override
    public void onClick(View v) {
	int viewId = v.getId();
	switch (viewId) {
	case R.id.footer_detail: {
	    listener.clickDetail();
	}
	    break;

	case R.id.footer_chapter_list: {
	    listener.clickChapterList();
	}
	    break;

	case R.id.footer_font_config: {
	    listener.clickFont();
	}
	    break;

	case R.id.footer_read_model: {
	    listener.changeDayModel();
	}
	    break;

	default:
	    break;
	}
    }

    public void setListener(IReadFooterViewListener listener) {
	this.listener = listener;
    }

    /**
     * The read mode button is marked selected when dayModel is false.
     */
    public void setDayModel(boolean dayModel) {
	readModelView.setSelected(!dayModel);
    }

    /**
     * Flips the flag and then shows or hides the pointer to match it; e.g. from false it becomes
     * true and the pointer becomes VISIBLE.
     */
    public void switchVoteViewSelectedStatus() {
	READ_VOTE_VIEW_SELETED = !READ_VOTE_VIEW_SELETED;
	votePointerView.setVisibility(READ_VOTE_VIEW_SELETED ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Changes only the flag; the pointer's visibility stays as it was until the next
     * switchVoteViewSelectedStatus call.
     */
    public void setVoteViewSelectedStatus(boolean isSelected) {
	READ_VOTE_VIEW_SELETED = isSelected;
    }

    /**
     * 设置阅读页面统一整体颜色
     * 
     * @param color
     */
    public void setTintColor(int color) {

	// Each cached view is null-checked because it may be absent from the layout; readModelView and
	// the pointer are never tinted.
	if (imageView_detail != null) {
	    imageView_detail.setColorFilter(color);
	}

	if (imageView_chapterList != null) {
	    imageView_chapterList.setColorFilter(color);
	}

	if (imageView_config != null) {
	    imageView_config.setColorFilter(color);
	}

	if (textView_detail != null) {
	    textView_detail.setTextColor(color);
	}

	if (textView_content != null) {
	    textView_content.setTextColor(color);
	}
    }

    /**
     * 阅读点击页脚的监听事件
     * 
     */
    public interface IReadFooterViewListener {
	/**
	 * 点击了目录
	 */
	void clickChapterList();

	/**
	 * 点击了详情
	 */
	void clickDetail();

	/**
	 * 点击了排版
	 */
	void clickFont();

	/**
	 * 切换了模式
	 *
	 */
	void changeDayModel();

    }
}
