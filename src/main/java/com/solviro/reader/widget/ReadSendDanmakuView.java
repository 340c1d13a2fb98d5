/*
 * Inflates its row from a layout into itself and reports both buttons to one listener: send passes
 * the trimmed text, close passes nothing. The view does not empty the field after a send; callers
 * call clearText for that. With no listener set, both buttons do nothing.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solviro.reader.R;

/**
 * Input row for a comment on the chapter: a text field, a send button and a close button.
 */
public class ReadSendDanmakuView extends LinearLayout implements View.OnClickListener {
	private EditText editText;
	private IReadSendDanmakuViewListener listener;

	public ReadSendDanmakuView(Context context) {
		super(context);
		init(context);
	}

	public ReadSendDanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.read_send_danmaku_view, this);
		editText = (EditText) findViewById(R.id.danmaku_edit);
		findViewById(R.id.danmaku_send).setOnClickListener(this);
		findViewById(R.id.danmaku_close).setOnClickListener(this);
	}

	public EditText getEditText() {
		return editText;
	}

	public void clearText() {
		editText.setText("");
	}

	public void setListener(IReadSendDanmakuViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		// Any click that isn't the send button counts as close, since only those two buttons are
		// registered.
		if (v.getId() == R.id.danmaku_send) {
			// Trimmed text may be empty; the listener receives it as it is.
			listener.clickSend(editText.getText().toString().trim());
		} else {
			listener.clickClose();
		}
	}

	public interface IReadSendDanmakuViewListener {
		void clickClose();

		void clickSend(String content);
	}
}
