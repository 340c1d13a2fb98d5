/*
 * Provides an inline panel with the same four share buttons, forwarding clicks to an
 * IShareBookListener. Only the constructors taking a layout id or just a Context inflate a layout
 * and wire the buttons. The two constructors taking an AttributeSet inflate nothing. setListener
 * must be called before any button can be pressed.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;

public class ShareBookView  extends RelativeLayout implements View.OnClickListener{
	private Context mContext;
	private View rootView;
	private IShareBookListener listener;
	/**
	 * This constructor leaves mContext unset and inflates no layout, so the share buttons stay
	 * unwired.
	 */
	public ShareBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This constructor inflates no layout, so a view built from XML this way has no wired buttons.
	 */
	public ShareBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public ShareBookView(Context context) {
		// Falls back to the standard share layout, so callers only pass a layout id when they need
		// a different arrangement.
		this(context,R.layout.layout_share);
	}

	public ShareBookView(Context context, int layoutId) {
		super(context);
		mContext = context;
          // In the layout editor, inflation and button wiring are skipped entirely.
          if (isInEditMode()) {
        	  
		} else {
			// With attachToRoot set to true, inflate returns this view, so findViewById searches
			// the inflated children.
			rootView = LayoutInflater.from(mContext).inflate(layoutId,this,
					true);
			rootView.findViewById(R.id.btn_share_1).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_2).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_3).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_4).setOnClickListener(this);
		}

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (isInEditMode()) {
		}
	}

	@Override
	public void onClick(View v) {
		// There is no null check, so a click that arrives before setListener throws a
		// NullPointerException.
		if (v.getId()==R.id.btn_share_1) {
			listener.shareToWeiXinUser();
		}else if(v.getId()==R.id.btn_share_2){
			listener.shareToWeiXinFriendZone();
		}else if(v.getId()==R.id.btn_share_3){
			listener.shareToSinaWeiBo();
		}else if(v.getId()==R.id.btn_share_4){
			listener.shareToQqZone();
		}
		
	}

	public IShareBookListener getListener() {
		return listener;
	}

	public void setListener(IShareBookListener listener) {
		this.listener = listener;
	}
	
	
}
