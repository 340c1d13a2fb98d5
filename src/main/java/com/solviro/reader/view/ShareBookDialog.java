/*
 * Shows a dialog with four share buttons and forwards each click to an IShareBookListener. Both
 * constructors build the content through init, which inflates the layout and registers this dialog
 * as the click handler for every button. The listener can be set or replaced at any time before a
 * click.
 */
package com.solviro.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solviro.reader.R;
import com.solviro.reader.application.thirdpart.IShareBookListener;

public class ShareBookDialog extends Dialog implements View.OnClickListener {
	private View rootView;
	private IShareBookListener listener;
	public ShareBookDialog(Context context) {
		super(context);
		init(context);
	}

	public ShareBookDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	
	private void init(Context context){
		// The layout is inflated with no parent, so its root layout params are not applied. If
		// inflation returns null, no buttons are wired and no content view is set.
		rootView=LayoutInflater.from(context).inflate(R.layout.layout_share_pop, null);
		if (rootView!=null) {
			rootView.findViewById(R.id.btn_share_1).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_2).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_3).setOnClickListener(this);
			rootView.findViewById(R.id.btn_share_4).setOnClickListener(this);
			setContentView(rootView);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped silently while no listener is set, so setListener can safely come
		// after show().
		if (listener!=null) {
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
		
	}

	public IShareBookListener getListener() {
		return listener;
	}

	public void setListener(IShareBookListener listener) {
		this.listener = listener;
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	
}
