/*
 * Turns the emoticon menu into a bare bar for a screen that owns its text field. The inherited
 * field and header are hidden first, and only then is the inherited editText pointed at the
 * caller's field. The order matters: swapping first would hide the screen's own field.
 * initEmoticons then runs against the new field.
 */
package com.solviro.reader.widget.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solviro.reader.R;
import com.solviro.reader.model.domain.EmoticonGroup;

import java.util.List;

/**
 * The emoticon bar of the danmaku screen: the screen has its own head and text field, so only the
 * emoticon button, the send button and the panel are shown, working on the screen's field.
 */
public class EmoticonInputMenuForDanmaku extends EmoticonInputMenu {

	public EmoticonInputMenuForDanmaku(Context context) {
		super(context);
	}

	public EmoticonInputMenuForDanmaku(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(EditText editText, List<EmoticonGroup> groups) {
		this.editText.setVisibility(GONE);
		findViewById(R.id.emoticon_header).setVisibility(GONE);
		this.editText = editText;
		initEmoticons(groups);
	}
}
