/*
 * Shows a single donation in a dialog and hands its two buttons to a listener. setData fills the
 * fields and keeps the JSON, so the listener can read it back with getData. The dialog never
 * dismisses itself; closing is left to the listener.
 */
package com.solviro.reader.activity.donate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;

/**
 * Shows one donation of the list; "我也要打赏" opens the donate dialog with the same gift.
 */
public class DonateDialogView extends Dialog implements View.OnClickListener {

	public interface IDonateDialogViewListener {
		void close();

		void goDonate();
	}

	private IDonateDialogViewListener listener;
	private JSONObject data;
	private final TextView userView, giftView, contentView, timeView;

	public DonateDialogView(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_donate_view);
		userView = (TextView) findViewById(R.id.donate_view_user);
		giftView = (TextView) findViewById(R.id.donate_view_gift);
		contentView = (TextView) findViewById(R.id.donate_view_content);
		timeView = (TextView) findViewById(R.id.donate_view_time);
		findViewById(R.id.donate_view_close).setOnClickListener(this);
		findViewById(R.id.donate_view_go).setOnClickListener(this);
	}

	public void setListener(IDonateDialogViewListener listener) {
		this.listener = listener;
	}

	public void setData(JSONObject data) {
		this.data = data;
		userView.setText(JsonUtil.getString(data, "userName"));
		// Uses DonateAdapter's gift text, so the dialog matches the list row.
		giftView.setText(DonateAdapter.giftText(getContext(), data));
		contentView.setText(JsonUtil.getString(data, "content"));
		timeView.setText(JsonUtil.getString(data, "createTime"));
	}

	public JSONObject getData() {
		return data;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, both buttons do nothing, not even close. Any click other than the
		// donate button counts as close.
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.donate_view_go) {
			listener.goDonate();
		} else {
			listener.close();
		}
	}
}
