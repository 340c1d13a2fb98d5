/*
 * The top bar of the reading screen. After inflation it connects the back, follow and auto-buy
 * buttons to onClick, which forwards each click by view id to the IReadTopViewListener set through
 * setListener. The follow icon switches between two drawables. The tint colour and the auto-buy
 * flag work together: the auto-buy icon takes the tint only while auto-buy is on and otherwise
 * shows a fixed grey.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

public class ReadTopView extends LinearLayout implements View.OnClickListener {

	private ImageView imageView_back;
	private ImageView imageView_follow;
	private ImageView imageView_auto_buy;
	
	private boolean isAutoBuy; // 是否自动购买
	private View followBtn;
	private TextView bookNameText;
	private int tintColor;
	/**
	 * Opaque grey applied to the auto-buy icon while auto-buy is off.
	 */
	private int tintColorGrey = 0xFF888888;

	
	public ReadTopView(Context context) {
		super(context);
	}

	public ReadTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.read_top_btn_back).setOnClickListener(this);
		
		findViewById(R.id.read_top_btn_follow).setOnClickListener(this);
		
		findViewById(R.id.read_top_btn_auto_buy).setOnClickListener(this);
		
		// The follow button is the clickable parent, kept so that hideBookFollowBtn can remove it;
		// its icon is the separate read_top_img_follow child, which the follow-state setters
		// change.
		followBtn = findViewById(R.id.read_top_btn_follow);
		
		imageView_back = (ImageView) findViewById(R.id.read_top_btn_back);
		imageView_follow = (ImageView) findViewById(R.id.read_top_img_follow);
		imageView_auto_buy = (ImageView) findViewById(R.id.read_top_img_auto_buy);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Clicks are dispatched by resource id; a click from any other view matches no case and is
		// ignored.
		switch (vid) {
		case R.id.read_top_btn_back:
		      listener.clickBack();		      
			break;
		case R.id.read_top_btn_follow:
			 listener.clickFollow();
		 break;
		 case R.id.read_top_btn_auto_buy:
			 listener.clickAutoBuy();
		 break;
		}
	}
	
	
	public interface IReadTopViewListener {
		public void clickBack(); // 返回
		public void clickFollow(); // 关注
		public void clickAutoBuy(); // 是否自动购买
	}
	
	private IReadTopViewListener listener;
	
	public void setListener(IReadTopViewListener listener) {
		this.listener = listener;
	}
	
	public void setBookName(String bookname){
		if(bookNameText != null){
			bookNameText.setText(bookname);
		}
	}
	
	public void setBookFollowed(){
		if(imageView_follow != null) imageView_follow.setImageResource(R.drawable.read_top_followed);
	}
	
	public void setBookUnFollowed() {
		if(imageView_follow != null) imageView_follow.setImageResource(R.drawable.read_top_follow);
	}
	
	public void hideBookFollowBtn() {
		followBtn.setVisibility(View.GONE);
	}
	
	public void setTintColor(int color) {
		tintColor = color;
		if( imageView_back != null ) imageView_back.setColorFilter(color);
		if( imageView_follow != null ) imageView_follow.setColorFilter(color);
		// The auto-buy icon takes the tint only while auto-buy is on. For example,
		// setTintColor(red) while it is off leaves the icon grey, and a later setAutoBuy(true)
		// applies the stored red.
		if( imageView_auto_buy != null && isAutoBuy ) imageView_auto_buy.setColorFilter(color);
	}
	
	/**
	 * If setTintColor has not been called yet, tintColor is still 0, and that value is what the
	 * enabled state applies.
	 */
	public void setAutoBuy( boolean isAuto ) {
		isAutoBuy = isAuto;
		if( isAuto ) {
			if( imageView_auto_buy != null ) imageView_auto_buy.setColorFilter(tintColor);
		} else {
			if( imageView_auto_buy != null ) imageView_auto_buy.setColorFilter(tintColorGrey);
		}
	}
}
